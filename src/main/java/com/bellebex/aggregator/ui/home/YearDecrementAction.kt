/*
 * Decrements the selected year by one unless it is already 2000 or lower, in which case nothing
 * changes.
 */
package com.bellebex.aggregator.ui.home

import androidx.compose.runtime.MutableState

class YearDecrementAction(private val selectedYear: MutableState<Int>) : () -> Unit {
    override fun invoke() {
        // Years before 2000 are not selectable
        if (selectedYear.value > 2000) selectedYear.value--
    }
}
