/*
 * Closes the category dropdown by setting catExpanded to false, leaving the chosen category
 * unchanged.
 */
package com.bellebex.aggregator.ui.manual

import androidx.compose.runtime.MutableState

private class CloseCategoryMenuAction(
    private val catExpanded: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() { catExpanded.value = false }
}
