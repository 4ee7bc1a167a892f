package com.bellebex.aggregator.data.repository

/**
 * assets/sms_rules.json 中的一条预置短信规则，字段与 SmsRuleEntity 同名。
 */
data class SmsRuleJson(
    val name: String,
    val platform: String,
    val regexPattern: String,
    val amountGroup: Int,
    val merchantGroup: Int,
    val timeGroup: Int,
    val typeGroup: Int,
    val typeDefault: String,
    val priority: Int,
    val sampleSms: String
)
