/*
 * Forwards each edit of the platform field into the dialog's platform state via
 * setRuleDialogPlatform.
 */
package com.bellebex.aggregator.ui.settings

import androidx.compose.runtime.MutableState

class SmsRulePlatformInput(
    private val platformState: MutableState<String>,
) : (String) -> Unit {

    override fun invoke(it: String) {
        setRuleDialogPlatform(platformState, it)
    }
}
