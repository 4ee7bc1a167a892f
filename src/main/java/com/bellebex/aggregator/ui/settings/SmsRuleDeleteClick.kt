/*
 * Click handler bound to one rule entity; invoking it passes that same rule to the view model's
 * deleteSmsRule.
 */
package com.bellebex.aggregator.ui.settings

import com.bellebex.aggregator.data.db.entity.SmsRuleEntity
import com.bellebex.aggregator.ui.MainViewModel

class SmsRuleDeleteClick(
    private val vm: MainViewModel,
    private val rule: SmsRuleEntity,
) : () -> Unit {

    override fun invoke() {
        vm.deleteSmsRule(rule)
    }
}
