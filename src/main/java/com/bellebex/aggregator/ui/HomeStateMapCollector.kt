/*
 * Turns each bill list from upstream into a HomeUiState for one month and emits it downstream.
 * Only bills dated within start..end feed the income and expense totals and the shown list. The
 * global budget for the year and month is read again on every emission.
 */
package com.bellebex.aggregator.ui

import com.bellebex.aggregator.data.db.entity.BillEntity
import kotlinx.coroutines.flow.FlowCollector

internal class HomeStateMapCollector(
    private val downstreamCollector: FlowCollector<HomeUiState>,
    private val viewModel: MainViewModel,
    private val year: Int,
    private val month: Int,
    private val start: Long,
    private val end: Long
) : FlowCollector<List<BillEntity>> {

    override suspend fun emit(value: List<BillEntity>) {
        // Both ends are inclusive, so a bill dated exactly at end is kept.
        val inRange = value.filter { it.date in start..end }
        val income = inRange.filter { it.type == "income" }.sumOf { it.amount }
        val expense = inRange.filter { it.type == "expense" }.sumOf { it.amount }
        // Counted over all bills, not only those in the selected range
        val uncategorizedCount = value.count { it.category == "待分类" }
        // A null budget gives a limit of 0.0 and a disabled budget.
        val budget = viewModel.repo.getGlobalBudget(year, month)
        downstreamCollector.emit(
            HomeUiState(
                year = year,
                month = month,
                totalIncome = income,
                totalExpense = expense,
                bills = inRange,
                uncategorizedCount = uncategorizedCount,
                budgetLimit = budget?.limitAmount ?: 0.0,
                budgetEnabled = budget?.enabled == true
            )
        )
    }
}
