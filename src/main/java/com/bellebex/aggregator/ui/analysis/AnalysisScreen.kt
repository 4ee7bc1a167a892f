/*
 * Shows a screen with the income and expense of each month in a chosen range, and the current
 * month's budgets measured against that month's spending. The range and the dialog fields live in
 * remembered Compose state. Two LaunchedEffects reload the trend and the month's expense figures
 * from the view model whenever the range or the bill list changes. The range dialog edits the
 * copies selStart and selEnd, and these replace rangeStart and rangeEnd only on confirm. The
 * budget dialog hands its entity to vm.upsertBudget through SaveBudgetAction. Months are
 * MonthPoint values, stepped with plusMonths, which rolls over year boundaries.
 */
package com.bellebex.aggregator.ui.analysis

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowLeft
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.bellebex.aggregator.data.db.dao.CategoryStat
import com.bellebex.aggregator.data.db.dao.MonthlyTrendItem
import com.bellebex.aggregator.data.db.entity.BudgetEntity
import com.bellebex.aggregator.ui.MainViewModel
import com.bellebex.aggregator.util.DateUtils

/**
 * 分析页：所选月份范围的逐月收支，以及本月的总预算与分类预算。
 */
@Composable
fun AnalysisScreen(vm: MainViewModel, padding: PaddingValues) {
    // Handed to the delete actions, which receive the scope together with the view model.
    val scope = rememberCoroutineScope()
    // Remembered once, so the budget section stays on the month in which the screen was first
    // composed.
    val current = remember { DateUtils.getCurrentYearMonth().let { (y, m) -> MonthPoint(y, m) } }
    // The range shown; by default the last six months up to the current one.
    var rangeStart by remember { mutableStateOf(current.plusMonths(-5)) }
    var rangeEnd by remember { mutableStateOf(current) }
    // The dialog's picks, copied from the range when it opens and handed back on confirm.
    val selStart = remember { mutableStateOf(current) }
    val selEnd = remember { mutableStateOf(current) }
    var showRange by remember { mutableStateOf(false) }

    // These are kept as MutableState objects rather than delegates, because they are passed as is
    // to the action classes that open the dialog and edit its fields.
    val showAddBudget = remember { mutableStateOf(false) }
    val amountStr = remember { mutableStateOf("") }
    val category = remember { mutableStateOf("") }

    // Bills are read only as a key of the LaunchedEffects below, so that any change to the bill
    // list reloads the figures.
    val bills by vm.allBills.collectAsState()
    // Without remember, every recomposition would request and collect a new flow for the month.
    val budgets by remember { vm.getBudgets(current.year, current.month) }.collectAsState(initial = emptyList())
    // These hold empty or zero values until the first effect run finishes.
    var trend by remember { mutableStateOf<List<MonthlyTrendItem>>(emptyList()) }
    var monthExpense by remember { mutableStateOf(0.0) }
    var categoryExpense by remember { mutableStateOf<List<CategoryStat>>(emptyList()) }

    // Reloaded when the range or any bill changes.
    LaunchedEffect(rangeStart, rangeEnd, bills) {
        // The query covers the start of rangeStart through the end of rangeEnd, in ms.
        trend = vm.getMonthlyTrend(rangeStart.toStartMs(), rangeEnd.toEndMs())
    }
    // The current month's spending, which the budgets are measured against.
    LaunchedEffect(bills) {
        // Only the expense part of the month summary is kept, for the overall budget row.
        monthExpense = vm.getMonthSummary(current.toStartMs(), current.toEndMs()).expense
        // Per-category expense totals, matched by name to the category budgets below.
        categoryExpense = vm.getCategoryStats("expense", current.toStartMs(), current.toEndMs())
    }

    // Keyed by MonthPoint so that each month row can look up its figures; a month without data
    // gets no entry and shows 0.00.
    val trendByMonth = trend.associateBy { MonthPoint(it.year.toInt(), it.month.toInt()) }
    // Lists every month from rangeStart to rangeEnd inclusive, or nothing if the start lies after
    // the end; for example, 2024-11 to 2025-02 gives four rows.
    val months = generateSequence(rangeStart) { it.plusMonths(1) }.takeWhile { it <= rangeEnd }.toList()
    // A budget whose category is null is the overall limit; if there are several, find takes the
    // first.
    val globalBudget = budgets.find { it.category == null }
    val categoryBudgets = budgets.filter { it.category != null }

    LazyColumn(
        modifier = Modifier.fillMaxSize().padding(padding),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        item {
            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                Text("收支趋势", style = MaterialTheme.typography.titleMedium, modifier = Modifier.weight(1f))
                // Copies the current range into the dialog picks before opening, so a cancelled
                // dialog leaves the range untouched.
                TextButton(onClick = {
                    selStart.value = rangeStart
                    selEnd.value = rangeEnd
                    showRange = true
                }) { Text("${rangeStart.label()} - ${rangeEnd.label()}") }
            }
        }
        // Produces one row per month of the range, including months that have no bills.
        items(months) { p ->
            val item = trendByMonth[p]
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                Text(p.label())
                Text("收入 ¥" + "%.2f".format(item?.income ?: 0.0))
                Text("支出 ¥" + "%.2f".format(item?.expense ?: 0.0))
            }
        }

        item {
            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                Text("${current.label()} 预算", style = MaterialTheme.typography.titleMedium, modifier = Modifier.weight(1f))
                // Both actions receive showAddBudget; which one is chosen depends only on whether
                // the month has any budgets yet.
                TextButton(
                    onClick = if (budgets.isEmpty()) ShowAddBudgetAction(showAddBudget) else ShowAddBudgetAgainAction(showAddBudget),
                ) { Text("添加预算") }
            }
        }
        if (budgets.isEmpty()) item { Text("本月还没有预算") }
        // The overall budget is measured against the whole month's expense.
        if (globalBudget != null) item {
            BudgetRow("总预算", monthExpense, globalBudget, DeleteGlobalBudgetAction(scope, vm, globalBudget))
        }
        // Spending is the category's expense total this month, or 0.0 when that category has none.
        items(categoryBudgets) { b ->
            val spent = categoryExpense.find { it.category == b.category }?.total ?: 0.0
            // The category is never null here because of the filter above; the elvis only
            // satisfies the type.
            BudgetRow(b.category ?: "", spent, b, DeleteBudgetAction(scope, vm, b))
        }
    }

    if (showRange) {
        AlertDialog(
            onDismissRequest = { showRange = false },
            title = { Text("选择月份范围") },
            text = {
                Column {
                    // Each action gets both picks and receives the month one step away from the
                    // shown one.
                    MonthStepRow("开始", selStart.value, SelectStartMonthAction(selStart, selEnd))
                    MonthStepRow("结束", selEnd.value, SelectEndMonthAction(selEnd, selStart))
                }
            },
            confirmButton = {
                TextButton(onClick = ConfirmRangeAction({ s, e ->
                    rangeStart = s
                    // Changing the range keys the trend effect, which then reloads for the new
                    // months.
                    rangeEnd = e
                    showRange = false
                }, selStart, selEnd)) { Text("确定") }
            },
            dismissButton = { TextButton(onClick = { showRange = false }) { Text("取消") } },
        )
    }

    if (showAddBudget.value) {
        AlertDialog(
            onDismissRequest = { showAddBudget.value = false },
            title = { Text("添加预算") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    OutlinedTextField(
                        value = amountStr.value,
                        onValueChange = SetAmountStrAction(amountStr),
                        label = { Text("金额") },
                        singleLine = true,
                    )
                    OutlinedTextField(
                        value = category.value,
                        onValueChange = SetCategoryAction(category),
                        label = { Text("分类（留空为总预算）") },
                        singleLine = true,
                    )
                }
            },
            confirmButton = {
                // A non-numeric amount saves nothing and leaves the dialog open.
                TextButton(onClick = SaveBudgetAction({ budget ->
                    vm.upsertBudget(budget)
                    // The fields are cleared so that the next opening starts empty.
                    amountStr.value = ""
                    category.value = ""
                    showAddBudget.value = false
                }, current.year, current.month, amountStr, category)) { Text("保存") }
            },
            dismissButton = { TextButton(onClick = { showAddBudget.value = false }) { Text("取消") } },
        )
    }
}

/** One budget with its use: the month's spending against its limit. */
@Composable
private fun BudgetRow(name: String, spent: Double, budget: BudgetEntity, onDelete: () -> Unit) {
    // A zero or negative limit gives a ratio of 0 instead of dividing by it; for example, 150
    // spent of 200 gives 0.75.
    val ratio = if (budget.limitAmount > 0) (spent / budget.limitAmount).toFloat() else 0f
    Column(modifier = Modifier.fillMaxWidth()) {
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Text(name, modifier = Modifier.weight(1f))
            // The percentage uses the raw ratio, so overspending shows above 100%; for example,
            // 250 of 200 shows 125%.
            Text("¥" + "%.2f".format(spent) + " / ¥" + "%.2f".format(budget.limitAmount) + "（" + "%.0f".format(ratio * 100) + "%）")
            IconButton(onClick = onDelete) { Icon(Icons.Default.Delete, contentDescription = "删除$name") }
        }
        // The bar is clamped to the range 0 to 1, so in that same example it simply shows full.
        LinearProgressIndicator(
            progress = AnalysisRatioSupplier(ratio.coerceIn(0f, 1f)),
            modifier = Modifier.fillMaxWidth(),
        )
    }
}

/**
 * A row with a label and arrow buttons; each arrow passes the month one step back or forward to
 * onSelect, and the row itself keeps no state.
 */
@Composable
private fun MonthStepRow(label: String, point: MonthPoint, onSelect: (MonthPoint) -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(label, modifier = Modifier.weight(1f))
        IconButton(onClick = { onSelect(point.plusMonths(-1)) }) {
            Icon(Icons.AutoMirrored.Filled.KeyboardArrowLeft, contentDescription = "${label}上一月")
        }
        Text(point.label())
        IconButton(onClick = { onSelect(point.plusMonths(1)) }) {
            Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, contentDescription = "${label}下一月")
        }
    }
}

/**
 * Converts the month to a count of months since year 0, so that steps cross year boundaries.
 */
private fun MonthPoint.plusMonths(n: Int): MonthPoint {
    val index = year * 12 + (month - 1) + n
    // For example, 2024-01 minus one gives index 24287, which is year 24287/12 = 2023 and month
    // 11+1 = 12.
    return MonthPoint(index / 12, index % 12 + 1)
}
