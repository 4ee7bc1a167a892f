/*
 * Orders rules by ascending priority using compareValues, so smaller priority numbers sort first.
 */
package com.bellebex.aggregator.ui.settings

import com.bellebex.aggregator.data.db.entity.SmsRuleEntity

class SmsRulePriorityComparator : Comparator<SmsRuleEntity> {

    override fun compare(o1: SmsRuleEntity, o2: SmsRuleEntity): Int =
        compareValues(o1.priority, o2.priority)
}
