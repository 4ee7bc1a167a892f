/*
 * Click callback that sets the shared add type to "income" and then sets the showAdd flag to true.
 */
package com.bellebex.aggregator.ui.settings

import androidx.compose.runtime.MutableState

internal class AddIncomeClick(
    private val addType: MutableState<String>,
    private val showAdd: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() = onClick()
    private fun onClick() {
                    addType.value = "income"; showAdd.value = true
    }
}
