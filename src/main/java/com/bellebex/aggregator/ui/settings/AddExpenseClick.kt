/*
 * Click callback that sets the shared add type to "expense" and then sets the showAdd flag to
 * true.
 */
package com.bellebex.aggregator.ui.settings

import androidx.compose.runtime.MutableState

internal class AddExpenseClick(
    private val addType: MutableState<String>,
    private val showAdd: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() = onClick()
    private fun onClick() {
                    addType.value = "expense"; showAdd.value = true
    }
}
