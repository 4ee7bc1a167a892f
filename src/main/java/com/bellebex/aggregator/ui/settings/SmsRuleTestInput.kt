/*
 * Forwards each edit of the test-message field into the test-SMS state via setSmsRulesTestSms.
 */
package com.bellebex.aggregator.ui.settings

import androidx.compose.runtime.MutableState

class SmsRuleTestInput(
    private val testSmsState: MutableState<String>,
) : (String) -> Unit {

    override fun invoke(it: String) {
        setSmsRulesTestSms(testSmsState, it)
    }
}
