/*
 * Sets type to "expense" and empties category, so saving falls back to "待分类" unless a new one is
 * picked.
 */
package com.bellebex.aggregator.ui.manual

import androidx.compose.runtime.MutableState

internal class SelectExpenseAction(
    private val type: MutableState<String>,
    private val category: MutableState<String>,
) : () -> Unit {
    override fun invoke() { type.value = "expense"; category.value = "" }
}
