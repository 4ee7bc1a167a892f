/*
 * Click handler that sets the show-add flag to true whenever invoked.
 */
package com.bellebex.aggregator.ui.settings

import androidx.compose.runtime.MutableState

class SmsRulesAddClick(
    private val showAddState: MutableState<Boolean>,
) : () -> Unit {

    override fun invoke() {
        setSmsRulesShowAdd(showAddState, true)
    }
}
