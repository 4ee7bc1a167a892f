package com.bellebex.aggregator.ui.home

import androidx.compose.runtime.MutableState

/**
 * Repeated presses stop once the selection reaches currentYear + 1.
 */
class YearIncrementAction(private val currentYear: Int, private val selectedYear: MutableState<Int>) : () -> Unit {
    override fun invoke() {
        // At most one year past the current one
        if (selectedYear.value < currentYear + 1) selectedYear.value++
    }
}
