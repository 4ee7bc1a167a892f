package com.bellebex.aggregator.ui.sms

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.ui.Alignment
import com.bellebex.aggregator.util.SmsParseResult
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 每条识别出的短信一行：勾选框（绑定 selected）、金额、交易对象和时间。
 */
internal fun LazyListScope.smsItems(matched: List<Pair<SmsParseResult, Long>>, selected: MutableMap<Long, Boolean>) {
    items(matched) { (parse, key) ->
        val bill = parse.bill ?: return@items
        Row(verticalAlignment = Alignment.CenterVertically) {
            Checkbox(checked = selected[key] == true, onCheckedChange = { selected[key] = it })
            Column {
                Text("¥%.2f".format(bill.amount), style = MaterialTheme.typography.bodyMedium)
                Text(bill.counterparty.ifBlank { "未知对象" }, style = MaterialTheme.typography.bodySmall)
                Text(
                    SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(Date(bill.date)),
                    style = MaterialTheme.typography.bodySmall
                )
            }
        }
    }
}
