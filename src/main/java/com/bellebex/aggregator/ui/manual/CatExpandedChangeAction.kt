/*
 * Writes the requested open or closed state of the category menu into catExpanded.
 */
package com.bellebex.aggregator.ui.manual

import androidx.compose.runtime.MutableState

private class CatExpandedChangeAction(
    private val catExpanded: MutableState<Boolean>,
) : (Boolean) -> Unit {
    override fun invoke(it: Boolean) { catExpanded.value = it }
}
