/*
 * Forwards each text change from the merchant-group field into the dialog's merchant-group state
 * through setRuleDialogMerchantGroup.
 */
package com.bellebex.aggregator.ui.settings

import androidx.compose.runtime.MutableState

class SmsRuleMerchantGroupInput(
    private val merchantGroupState: MutableState<String>,
) : (String) -> Unit {

    override fun invoke(it: String) {
        setRuleDialogMerchantGroup(merchantGroupState, it)
    }
}
