/*
 * Renders one bill that still lacks a category as a card, and supplies the list key and the click
 * handler that the batch screen uses for it. The card chooses the income or expense category list
 * from bill.type. Each chip passes its name to onCategorize, which billCategorizeAction turns into
 * vm.categorizeBill for that bill.
 */
package com.bellebex.aggregator.ui.categorize

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AssistChip
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.bellebex.aggregator.data.db.entity.BillEntity
import com.bellebex.aggregator.ui.MainViewModel
import com.bellebex.aggregator.ui.theme.ExpenseColor
import com.bellebex.aggregator.ui.theme.IncomeColor
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** 列表项的 key：账单 id，在列表中唯一。 */
internal fun categorizeBatchKeyOf(bill: BillEntity): Any = bill.id

/** 把选中的分类写回该账单。 */
internal fun billCategorizeAction(vm: MainViewModel, bill: BillEntity): (String) -> Unit = { category ->
    vm.categorizeBill(bill, category)
}

/**
 * 一条待分类账单：对象、金额、时间，以及与账单收支类型对应的分类，点选即分类。
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun BillCategorizeCard(
    bill: BillEntity,
    expenseCategories: List<String>,
    incomeCategories: List<String>,
    onCategorize: (String) -> Unit,
) {
    // Any type other than "income" is treated as expense for the sign, the color and the category
    // list.
    val income = bill.type == "income"
    Card(Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 4.dp)) {
        Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Row(Modifier.fillMaxWidth(), Arrangement.SpaceBetween) {
                // A blank counterparty shows a placeholder instead of an empty title.
                Text(bill.counterparty.ifBlank { "未知对象" }, style = MaterialTheme.typography.titleSmall)
                // The sign comes from the type, and the amount is printed as given; for example,
                // an expense of 12.5 shows as -¥12.50.
                Text(
                    (if (income) "+" else "-") + "¥%.2f".format(bill.amount),
                    color = if (income) IncomeColor else ExpenseColor
                )
            }
            // Converts the date from ms to the device locale's time, and appends the note only
            // when it is not blank.
            Text(
                SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(Date(bill.date)) +
                    if (bill.note.isNotBlank()) " · ${bill.note}" else "",
                style = MaterialTheme.typography.bodySmall
            )
            // FlowRow wraps the chips onto further lines when they exceed the card width.
            FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                (if (income) incomeCategories else expenseCategories).forEach { cat ->
                    AssistChip(onClick = { onCategorize(cat) }, label = { Text(cat) })
                }
            }
        }
    }
}
