/*
 * Steps the selected month back by one, wrapping from January to December of the previous year.
 */
package com.bellebex.aggregator.ui.home

import androidx.compose.runtime.MutableState

class MonthDecrementAction(private val selectedMonth: MutableState<Int>, private val selectedYear: MutableState<Int>) : () -> Unit {
    override fun invoke() {
        if (selectedMonth.value > 1) {
            selectedMonth.value--
        } else {
            // For example, 2024/1 becomes 2023/12, and the year has no lower bound here.
            selectedMonth.value = 12
            selectedYear.value--
        }
    }
}
