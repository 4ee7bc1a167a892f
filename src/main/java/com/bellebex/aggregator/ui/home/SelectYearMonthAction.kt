/*
 * Sets the selected year and month to the fixed y and m captured at construction, writing the year
 * first.
 */
package com.bellebex.aggregator.ui.home

import androidx.compose.runtime.MutableState

class SelectYearMonthAction(private val y: Int, private val m: Int, private val selectedYear: MutableState<Int>, private val selectedMonth: MutableState<Int>) : () -> Unit {
    override fun invoke() {
        selectedYear.value = y
        selectedMonth.value = m
    }
}
