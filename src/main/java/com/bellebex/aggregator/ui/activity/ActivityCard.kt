/*
 * Renders one activity as a card: a header with name, type, date range and edit and delete
 * buttons, then the bill totals that ActivityAnalyzer.summarize computes from the given bills. The
 * card does not pick the bills itself; the caller passes that subset. The buttons only invoke the
 * callbacks. formatActivityDate is also used by ActivityEditDialog's date field.
 */
package com.bellebex.aggregator.ui.activity

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.bellebex.aggregator.data.db.entity.ActivityEntity
import com.bellebex.aggregator.data.db.entity.BillEntity
import com.bellebex.aggregator.util.ActivityAnalyzer
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * One activity: its name, type, dates and note, and the sums of [used], the bills dated inside
 * its range.
 */
@Composable
fun ActivityCard(a: ActivityEntity, used: List<BillEntity>, onEdit: () -> Unit, onDelete: () -> Unit) {
    // Recomputed from used every time the card recomposes.
    val s = ActivityAnalyzer.summarize(used)
    Card(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(12.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.weight(1f)) {
                    Text(a.name, style = MaterialTheme.typography.titleMedium)
                    // The type and the date range are separated by a full-width space; dates are
                    // shown in the device time zone.
                    Text("${a.type}　${formatActivityDate(a.startDate)} ~ ${formatActivityDate(a.endDate)}",
                        style = MaterialTheme.typography.bodySmall)
                }
                IconButton(onClick = onEdit) { Icon(Icons.Default.Edit, contentDescription = "编辑") }
                IconButton(onClick = onDelete) { Icon(Icons.Default.Delete, contentDescription = "删除") }
            }
            if (a.note.isNotBlank()) Text(a.note, style = MaterialTheme.typography.bodySmall)
            // billCount fills the %d slot and must be an integer type there, or format throws; the
            // amounts use the default locale.
            Text("收入 ¥%.2f　支出 ¥%.2f　净支出 ¥%.2f　共 %d 笔".format(s.income, s.expense, s.netExpense, s.billCount))
            // The category and merchant lines appear only when their pair lists are non-empty;
            // each pair prints as name ¥amount, and pairs are joined with 、.
            if (s.categoryExpense.isNotEmpty()) {
                Text("分类支出：" + s.categoryExpense.joinToString("、", transform = ActivityCardCategoryAmountFormatter),
                    style = MaterialTheme.typography.bodySmall)
            }
            if (s.merchantExpense.isNotEmpty()) {
                Text("商户支出：" + s.merchantExpense.joinToString("、", transform = ActivityCardMerchantAmountFormatter),
                    style = MaterialTheme.typography.bodySmall)
            }
        }
    }
}

/** A day as yyyy-MM-dd in the device's time zone. */
internal fun formatActivityDate(ms: Long): String = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date(ms))
