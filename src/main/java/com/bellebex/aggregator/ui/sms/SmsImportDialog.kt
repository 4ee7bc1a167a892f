/*
 * Drives a three-step dialog that imports bills from payment SMS. The user picks a look-back
 * window, the dialog asks MainViewModel.scanSms for results in that window, lists the recognised
 * ones and hands the chosen ones to importSmsResults. The step value switches title, body and
 * confirm button together. Step 2 lasts only until the scan callback fires. Scan results and the
 * per-SMS selection map are kept across recompositions and rebuilt on each scan.
 */
package com.bellebex.aggregator.ui.sms

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.bellebex.aggregator.ui.MainViewModel
import com.bellebex.aggregator.ui.home.ImportResultToast
import com.bellebex.aggregator.util.SmsParseResult

@Composable
fun SmsImportDialog(vm: MainViewModel, onDismiss: () -> Unit) {
    val context = LocalContext.current
    var step by remember { mutableStateOf(0) }  // 0=选范围, 1=预览, 2=导入中
    var rangeIdx by remember { mutableStateOf(0) }
    // Stays null until the first scan returns; step 1 treats null as an empty list.
    var scanResults by remember { mutableStateOf<List<Pair<SmsParseResult, Long>>?>(null) }
    // Selection is keyed by the SMS id that scanSms pairs with each result, not by list position.
    val selected = remember { mutableStateMapOf<Long, Boolean>() }

    // rangeIdx indexes this list, so its default of 0 means seven days; the second value of each
    // pair is a day count used to build the scan window.
    val rangeOptions = listOf("最近7天" to 7, "最近30天" to 30, "最近90天" to 90)

    AlertDialog(
        onDismissRequest = onDismiss,
        title = {
            Text(when (step) {
                0 -> "从短信导入"
                1 -> "选择要导入的账单"
                else -> "导入中…"
            })
        },
        text = {
            when (step) {
                0 -> Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text("选择扫描时间范围：", style = MaterialTheme.typography.bodyMedium)
                    rangeOptions.forEachIndexed { idx, (label, _) ->
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            RadioButton(
                                selected = rangeIdx == idx,
                                onClick = { rangeIdx = idx },
                            )
                            Text(label)
                        }
                    }
                }
                1 -> {
                    val items = scanResults ?: emptyList()
                    // Only results that matched and carry a bill are shown; the same test seeds
                    // the selection and filters the import, so the three must change together.
                    val matched = items.filter { it.first.matched && it.first.bill != null }
                    if (matched.isEmpty()) {
                        Text("未找到可识别的支付短信")
                    } else {
                        LazyColumn(modifier = Modifier.heightIn(max = 400.dp)) {
                            smsItems(matched, selected)
                        }
                    }
                }
                // Step 2 has no confirm button, so only cancel is available while the scan runs.
                2 -> CircularProgressIndicator()
            }
        },
        confirmButton = {
            when (step) {
                // The window start is now minus days times 86,400,000 ms; for 90 days that is
                // 7,776,000,000 ms, past Int range, hence the final Long factor.
                0 -> TextButton(onClick = {
                    step = 2
                    val now = System.currentTimeMillis()
                    vm.scanSms(now - rangeOptions[rangeIdx].second * 24 * 60 * 60 * 1000L, now) {
                        // The callback replaces earlier results, clears the old selection and
                        // pre-selects every listed SMS id before showing the preview.
                        scanResults = it
                        selected.clear()
                        for ((parse, smsId) in it) {
                            if (parse.matched && parse.bill != null) {
                                selected[smsId] = true  // 默认全选
                            }
                        }
                        step = 1
                    }
                }) { Text("开始扫描") }
                // Ids missing from the map count as unselected; the dialog closes right after
                // handing over the bills, without waiting for the import to finish.
                1 -> TextButton(onClick = {
                    val toImport = scanResults?.mapNotNull { (parse, smsId) ->
                        if (parse.matched && parse.bill != null && selected[smsId] == true) parse to smsId
                        else null
                    } ?: emptyList()
                    vm.importSmsResults(toImport.map { it.first }, ImportResultToast(context))
                    onDismiss()
                }) { Text("导入") }
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text("取消") }
        },
    )
}
