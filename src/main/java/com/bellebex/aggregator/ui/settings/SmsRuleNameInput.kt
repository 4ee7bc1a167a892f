/*
 * Forwards each edit of the rule-name field into the dialog's name state via setRuleDialogName.
 */
package com.bellebex.aggregator.ui.settings

import androidx.compose.runtime.MutableState

class SmsRuleNameInput(private val nameState: MutableState<String>) :
    (String) -> Unit {
    override fun invoke(it: String) {
        setRuleDialogName(nameState, it)
    }
}
