/*
 * Passes the selected year and month to the confirm callback, reading both state values at the
 * moment it is invoked.
 */
package com.bellebex.aggregator.ui.home

import androidx.compose.runtime.MutableState

class YearMonthConfirmAction(private val onConfirm: (Int, Int) -> Unit, private val selectedYear: MutableState<Int>, private val selectedMonth: MutableState<Int>) : () -> Unit {
    override fun invoke() {
        onConfirm(selectedYear.value, selectedMonth.value)
    }
}
