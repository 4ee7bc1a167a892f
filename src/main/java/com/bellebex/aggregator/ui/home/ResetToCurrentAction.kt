/*
 * Sets the selection back to the year and month passed at construction. Both are plain Ints
 * captured then, so they are not read again when invoked.
 */
package com.bellebex.aggregator.ui.home

import androidx.compose.runtime.MutableState

class ResetToCurrentAction(private val currentYear: Int, private val currentMonth: Int, private val selectedYear: MutableState<Int>, private val selectedMonth: MutableState<Int>) : () -> Unit {
    override fun invoke() {
        selectedYear.value = currentYear
        selectedMonth.value = currentMonth
    }
}
