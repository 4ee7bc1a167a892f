/*
 * Writes each new counterparty text into state owned by the caller, and works as any (String) ->
 * Unit callback.
 */
package com.bellebex.aggregator.ui.manual

import androidx.compose.runtime.MutableState

internal class CounterpartyChangeHandler(
    private val counterpartyState: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        counterpartyState.value = value
    }
}
