/*
 * Forwards each edit of the sample-message field into the dialog's sample state via
 * setRuleDialogSample.
 */
package com.bellebex.aggregator.ui.settings

import androidx.compose.runtime.MutableState

class SmsRuleSampleInput(
    private val sampleState: MutableState<String>,
) : (String) -> Unit {

    override fun invoke(it: String) {
        setRuleDialogSample(sampleState, it)
    }
}
