/*
 * Builds a list key from a rule's five content fields; two rules with equal lists count as the
 * same rule.
 */
package com.bellebex.aggregator.data.repository

import com.bellebex.aggregator.data.db.entity.AutoRuleEntity

/**
 * 自动分类规则的指纹：与 AutoRuleDao.findMatching 相同的五个字段，不含 id、优先级和启用状态。
 */
object AutoRuleFingerprint {
    fun keyOf(rule: AutoRuleEntity): List<String> =
        listOf(rule.name, rule.conditionField, rule.conditionOp, rule.conditionValue, rule.targetCategory)
}
