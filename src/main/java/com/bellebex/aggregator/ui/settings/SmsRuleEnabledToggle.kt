/*
 * Switch-change handler bound to one rule entity that calls the view model's toggleSmsRule with
 * that rule on every change.
 */
package com.bellebex.aggregator.ui.settings

import com.bellebex.aggregator.data.db.entity.SmsRuleEntity
import com.bellebex.aggregator.ui.MainViewModel

class SmsRuleEnabledToggle(
    private val vm: MainViewModel,
    private val rule: SmsRuleEntity,
) : (Boolean) -> Unit {

    override fun invoke(enabled: Boolean) {
        vm.toggleSmsRule(rule)
    }
}
