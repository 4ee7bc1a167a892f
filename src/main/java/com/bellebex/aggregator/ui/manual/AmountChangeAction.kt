/*
 * Stores each edited amount string and clears the error flag that SaveBillAction sets on bad
 * input.
 */
package com.bellebex.aggregator.ui.manual

import androidx.compose.runtime.MutableState

private class AmountChangeAction(
    private val amountStr: MutableState<String>,
    private val amountError: MutableState<Boolean>,
) : (String) -> Unit {
    override fun invoke(it: String) { amountStr.value = it; amountError.value = false }
}
