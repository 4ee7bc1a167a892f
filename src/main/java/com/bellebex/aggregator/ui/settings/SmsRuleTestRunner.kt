/*
 * Finds the first enabled rule, in ascending priority order, whose pattern occurs in the test
 * message, and writes a match or no-match text into the result state. Rules with equal priority
 * keep their list order because sortedWith is stable.
 */
package com.bellebex.aggregator.ui.settings

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.bellebex.aggregator.data.db.entity.SmsRuleEntity

class SmsRuleTestRunner(
    private val rules: State<List<SmsRuleEntity>>,
    private val testSms: MutableState<String>,
    private val testResult: MutableState<String>,
) : () -> Unit {

    override fun invoke() {
        val matched = smsRulesList(rules)
            .filter { it.enabled }
            .sortedWith(SmsRulePriorityComparator())
            .firstOrNull { rule ->
                try {
                    // containsMatchIn needs only a substring match, so a pattern need not cover
                    // the whole message.
                    Regex(rule.regexPattern).containsMatchIn(smsRulesTestSms(testSms))
                } catch (_: Exception) {
                    // Rules with an invalid pattern are skipped
                    false
                }
            }
        setSmsRulesTestResult(
            testResult,
            if (matched != null) "✅ 匹配规则：${matched.name} (${matched.platform})"
            else "❌ 无匹配规则",
        )
    }
}
