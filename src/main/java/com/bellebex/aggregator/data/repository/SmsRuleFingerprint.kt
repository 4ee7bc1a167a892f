/*
 * Turns an SMS rule into a three-element list key; lists compare by content, so equal keys mean
 * matching rules.
 */
package com.bellebex.aggregator.data.repository

import com.bellebex.aggregator.data.db.entity.SmsRuleEntity

/**
 * 短信规则的指纹：名字 + 平台 + 正则，与 SmsRuleDao.findMatching 相同。
 */
object SmsRuleFingerprint {
    fun keyOf(rule: SmsRuleEntity): List<String> = listOf(rule.name, rule.platform, rule.regexPattern)
}
