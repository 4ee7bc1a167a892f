/*
 * Forwards each text change from the amount-group field into the dialog's amount-group state
 * through setRuleDialogAmountGroup.
 */
package com.bellebex.aggregator.ui.settings

import androidx.compose.runtime.MutableState

class SmsRuleAmountGroupInput(
    private val amountGroupState: MutableState<String>,
) : (String) -> Unit {

    override fun invoke(it: String) {
        setRuleDialogAmountGroup(amountGroupState, it)
    }
}
