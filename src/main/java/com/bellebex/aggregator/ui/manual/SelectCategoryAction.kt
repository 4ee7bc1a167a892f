/*
 * Stores the clicked category name and closes the dropdown, so one tap both selects and dismisses
 * the menu.
 */
package com.bellebex.aggregator.ui.manual

import androidx.compose.runtime.MutableState

internal class SelectCategoryAction(
    private val cat: String,
    private val category: MutableState<String>,
    private val catExpanded: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        category.value = cat
        catExpanded.value = false
    }
}
