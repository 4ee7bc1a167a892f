/*
 * Forwards each edit of the pattern field into the dialog's regex state via setRuleDialogRegex.
 */
package com.bellebex.aggregator.ui.settings

import androidx.compose.runtime.MutableState

class SmsRuleRegexInput(private val regexState: MutableState<String>) :
    (String) -> Unit {
    override fun invoke(it: String) {
        setRuleDialogRegex(regexState, it)
    }
}
