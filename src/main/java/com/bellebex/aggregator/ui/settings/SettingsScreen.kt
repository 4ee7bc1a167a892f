/*
 * Implements the settings tab. Its list entries open the category, auto rule, SMS rule, export and
 * clear-data dialogs, and a backup section shows the saved backups. Backups, restores from a file
 * and exports start with a system document picker. The view model then does the work and reports
 * through callbacks or action classes that update backupFiles, isCreatingBackup and
 * showRestoreConfirm. A file picked for restore is first copied into the cache directory, and the
 * confirm dialog works on that copy. The export flow stores its range in exportRange before
 * launching the picker, because the picker's result callback reads it from there.
 */
package com.bellebex.aggregator.ui.settings

import android.content.Context
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.bellebex.aggregator.ui.MainViewModel
import com.bellebex.aggregator.ui.home.MonthDecrementAction
import com.bellebex.aggregator.ui.home.MonthIncrementAction
import com.bellebex.aggregator.util.BackupManager
import com.bellebex.aggregator.util.DateUtils
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The .xlsx MIME type, given to CreateDocument for the export file.
 */
private const val XLSX_MIME = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"

@Composable
fun SettingsScreen(vm: MainViewModel, padding: PaddingValues) {
    val context = LocalContext.current
    var showCategories by remember { mutableStateOf(false) }
    var showAutoRules by remember { mutableStateOf(false) }
    var showSmsRules by remember { mutableStateOf(false) }
    var showExport by remember { mutableStateOf(false) }
    var showClear by remember { mutableStateOf(false) }
    // Read once at first composition; it changes only when reassigned after a clear or by the
    // handlers it is passed to.
    val backupFiles = remember { mutableStateOf(vm.listBackupFiles()) }
    val isCreatingBackup = remember { mutableStateOf(false) }
    // A non-null value opens the restore confirm dialog for that file.
    val showRestoreConfirm = remember { mutableStateOf<BackupManager.BackupFileInfo?>(null) }
    // True means merge and false means replace; merge is preselected.
    val restoreMergeMode = remember { mutableStateOf(true) }
    // The export dialog sets this before the picker opens; if it is null when the result arrives,
    // nothing is written.
    var exportRange by remember { mutableStateOf<Pair<Long, Long>?>(null) }

    // A backup is made once the user has picked where its copy goes.
    val backupSaveLauncher = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("application/json")) { uri ->
        if (uri != null) {
            // Disables the backup button until BackupSaveHandler, which receives this state,
            // resets it.
            isCreatingBackup.value = true
            vm.createBackup(BackupSaveHandler(context, uri, vm, backupFiles, isCreatingBackup))
        }
    }
    // The picked JSON is copied to a temporary file, which the restore reads and then removes.
    val pickFileLauncher = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        if (uri != null) {
            // A timestamp in the name keeps the copies of repeated picks apart.
            val temp = File(context.cacheDir, "restore_${System.currentTimeMillis()}.json")
            // A failed copy is ignored here; the dialog opens anyway and reports size 0 if nothing
            // was written, since File.length gives 0 for a missing file.
            runCatching {
                context.contentResolver.openInputStream(uri)?.use { input -> temp.outputStream().use { input.copyTo(it) } }
            }
            // Falls back to the temporary file's name when the uri has no last path segment.
            showRestoreConfirm.value = BackupManager.BackupFileInfo(temp.absolutePath, uri.lastPathSegment ?: temp.name, temp.length(), temp.lastModified())
        }
    }
    // The bills of exportRange are written to a temporary .xlsx, then copied to the picked file.
    val exportLauncher = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument(XLSX_MIME)) { uri ->
        val range = exportRange
        if (uri != null && range != null) {
            // The same cache file name is reused for every export.
            val temp = File(context.cacheDir, "export.xlsx")
            vm.exportExcel(temp.absolutePath, range.first, range.second) { ok ->
                val saved = ok && runCatching {
                    context.contentResolver.openOutputStream(uri)!!.use { os -> temp.inputStream().use { it.copyTo(os) } }
                }.isSuccess
                // The temporary file is deleted whether or not the copy succeeded.
                temp.delete()
                Toast.makeText(context, if (saved) "导出成功" else "导出失败", Toast.LENGTH_SHORT).show()
            }
        }
    }

    LazyColumn(Modifier.fillMaxSize(), contentPadding = padding) {
        item { Text("我的", style = MaterialTheme.typography.titleLarge, modifier = Modifier.padding(16.dp)) }
        item { ListItem(headlineContent = { Text("分类管理") }, modifier = Modifier.clickable { showCategories = true }) }
        item { ListItem(headlineContent = { Text("自动分类规则") }, modifier = Modifier.clickable { showAutoRules = true }) }
        item { ListItem(headlineContent = { Text("短信解析规则") }, modifier = Modifier.clickable { showSmsRules = true }) }
        item { ListItem(headlineContent = { Text("导出 Excel") }, modifier = Modifier.clickable { showExport = true }) }
        item {
            ListItem(
                headlineContent = { Text("清空全部数据", color = MaterialTheme.colorScheme.error) },
                modifier = Modifier.clickable { showClear = true },
            )
        }
        item {
            Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text("备份与恢复", style = MaterialTheme.typography.titleMedium)
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Disabled while a backup is running, so a second one cannot be started.
                    Button(onClick = BackupSaveClick(backupSaveLauncher), enabled = !isCreatingBackup.value) {
                        with(BackupButtonContent(isCreatingBackup)) { invoke() }
                    }
                    OutlinedButton(onClick = PickFileClick(pickFileLauncher)) { Text("从文件恢复") }
                }
                Text("点击备份文件可恢复", style = MaterialTheme.typography.bodySmall)
            }
        }
        // Adds the backup list items to this LazyListScope and passes them the state that a click
        // sets.
        BackupFileListContent(backupFiles, showRestoreConfirm)(this)
    }

    if (showCategories) CategoriesSheet(vm) { showCategories = false }
    if (showAutoRules) AutoRulesSheet(vm) { showAutoRules = false }
    if (showSmsRules) SmsRulesSheet(vm) { showSmsRules = false }
    if (showExport) {
        // The order matters: the range must be stored before launch, because the picker's callback
        // reads exportRange.
        ExcelExportDialog(onDismiss = { showExport = false }) { start, end, fileName ->
            showExport = false
            exportRange = start to end
            exportLauncher.launch(fileName)
        }
    }
    if (showClear) {
        AlertDialog(
            onDismissRequest = { showClear = false },
            title = { Text("清空全部数据") },
            text = { Text("将先自动备份，再删除全部账单；分类、规则、预算和活动保留。") },
            confirmButton = {
                TextButton(onClick = {
                    showClear = false
                    vm.clearAllData { ok, message ->
                        Toast.makeText(
                            context,
                            if (ok) "已清空全部账单\n备份已保存到：$message" else message,
                            Toast.LENGTH_LONG,
                        ).show()
                        // Reloaded so that a backup made by the clear appears in the list.
                        backupFiles.value = vm.listBackupFiles()
                    }
                }) { Text("清空", color = MaterialTheme.colorScheme.error) }
            },
            dismissButton = { TextButton(onClick = { showClear = false }) { Text("取消") } },
        )
    }
    // The file is either a listed backup or a picked file's cache copy; cancel and outside taps
    // both go through DeleteRestoreCancel.
    showRestoreConfirm.value?.let { file ->
        AlertDialog(
            onDismissRequest = DeleteRestoreCancel(context, file, showRestoreConfirm),
            title = { Text("恢复备份") },
            text = {
                Column {
                    Text(file.name, style = MaterialTheme.typography.bodySmall)
                    // The whole row toggles the mode, so the RadioButton gets a null onClick and
                    // handles no clicks itself.
                    Row(Modifier.clickable(onClick = EnableMergeMode(restoreMergeMode)), verticalAlignment = Alignment.CenterVertically) {
                        RadioButton(selected = restoreMergeMode.value, onClick = null)
                        Text("合并：保留现有数据，跳过已有账单")
                    }
                    Row(Modifier.clickable(onClick = RestoreMergeModeOff(restoreMergeMode)), verticalAlignment = Alignment.CenterVertically) {
                        RadioButton(selected = !restoreMergeMode.value, onClick = null)
                        Text("替换：清空现有数据后恢复")
                    }
                }
            },
            confirmButton = { TextButton(onClick = RestoreBackupClick(vm, file, restoreMergeMode, context, showRestoreConfirm)) { Text("恢复") } },
            dismissButton = { TextButton(onClick = DeleteRestoreCancel(context, file, showRestoreConfirm)) { Text("取消") } },
        )
    }
}

/** One listed backup: its name, size and time; a click asks to restore it. */
@Composable
internal fun BackupFileItem(file: BackupManager.BackupFileInfo, onClick: () -> Unit) {
    // Size is shown in whole KB by integer division; for example, 1536 bytes shows as 1 KB and
    // anything under 1024 as 0 KB.
    val time = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(Date(file.lastModified))
    ListItem(
        headlineContent = { Text(file.name) },
        supportingContent = { Text("$time · ${file.size / 1024} KB") },
        modifier = Modifier.clickable(onClick = onClick),
    )
}

/**
 * Removes the temporary copy a picked file was restored from; listed backups live elsewhere and
 * stay.
 */
internal fun deleteTemporaryRestore(context: Context, file: BackupManager.BackupFileInfo) {
    val f = File(file.path)
    // Only a direct child of the cache dir is deleted; File equality compares paths, so a file
    // elsewhere is kept.
    if (f.parentFile == context.cacheDir) f.delete()
}

/**
 * Asks for the export range, a month or a date range (yyyy-MM-dd), and hands its first and last
 * ms and a file name to onExport.
 */
@Composable
internal fun ExcelExportDialog(onDismiss: () -> Unit, onExport: (Long, Long, String) -> Unit) {
    val context = LocalContext.current
    // A year-and-month pair used as the initial month of the month mode.
    val current = remember { DateUtils.getCurrentYearMonth() }
    var byMonth by remember { mutableStateOf(true) }
    // Kept as MutableState because both values are passed to the home package's month step
    // actions.
    val year = remember { mutableStateOf(current.first) }
    val month = remember { mutableStateOf(current.second) }
    // Free text, parsed only when Export is pressed.
    var startText by remember { mutableStateOf("") }
    var endText by remember { mutableStateOf("") }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("导出 Excel") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    FilterChip(selected = byMonth, onClick = { byMonth = true }, label = { Text("按月") })
                    FilterChip(selected = !byMonth, onClick = { byMonth = false }, label = { Text("按日期范围") })
                }
                if (byMonth) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        TextButton(onClick = MonthDecrementAction(month, year)) { Text("上月") }
                        Text("${year.value}年${month.value}月")
                        TextButton(onClick = MonthIncrementAction(month, year)) { Text("下月") }
                    }
                } else {
                    OutlinedTextField(value = startText, onValueChange = { startText = it }, label = { Text("开始日期 yyyy-MM-dd") }, singleLine = true)
                    OutlinedTextField(value = endText, onValueChange = { endText = it }, label = { Text("结束日期 yyyy-MM-dd") }, singleLine = true)
                }
            }
        },
        confirmButton = {
            TextButton(onClick = {
                if (byMonth) {
                    // Start and end ms of the chosen month, from DateUtils.getMonthRange.
                    val (start, end) = DateUtils.getMonthRange(year.value, month.value)
                    // The file name pads the month; for example, 2024 and 3 give 账单_2024-03.xlsx.
                    onExport(start, end, "账单_%d-%02d.xlsx".format(year.value, month.value))
                } else {
                    // Non-lenient parsing makes an impossible date such as 2024-02-30 fail instead
                    // of rolling over into March.
                    val format = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).apply { isLenient = false }
                    // A parse exception or a null result both become null.
                    val start = runCatching { format.parse(startText.trim())!!.time }.getOrNull()
                    val end = runCatching { format.parse(endText.trim())!!.time }.getOrNull()
                    // Equal start and end dates pass, exporting a single day; only missing or
                    // reversed dates are rejected.
                    if (start == null || end == null || end < start) {
                        Toast.makeText(context, "请输入有效日期", Toast.LENGTH_SHORT).show()
                    } else {
                        // The parsed end is midnight of that day; it goes through
                        // DateUtils.endOfDay, while the start stays at midnight.
                        onExport(start, DateUtils.endOfDay(end), "账单_${startText.trim()}_${endText.trim()}.xlsx")
                    }
                }
            }) { Text("导出") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("取消") } },
    )
}
