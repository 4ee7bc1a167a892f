/*
 * Click handler that stores its bound rule into the nullable edit-rule state through
 * setSmsRulesEditRule each time it is invoked.
 */
package com.bellebex.aggregator.ui.settings

import androidx.compose.runtime.MutableState

import com.bellebex.aggregator.data.db.entity.SmsRuleEntity

class SmsRuleEditClick(
    private val rule: SmsRuleEntity,
    private val editRuleState: MutableState<SmsRuleEntity?>,
) : () -> Unit {

    override fun invoke() {
        setSmsRulesEditRule(editRuleState, rule)
    }
}
