/*
 * Builds a bill from an SMS using the rules it is given. Enabled rules are tried in ascending
 * priority, and the first rule whose regex matches and yields a positive amount wins. A rule that
 * fails at any step, including an invalid pattern, is skipped, so later rules still get a chance.
 */
package com.bellebex.aggregator.util

import com.bellebex.aggregator.data.db.entity.BillEntity
import com.bellebex.aggregator.data.db.entity.SmsRuleEntity
import com.bellebex.aggregator.data.repository.BillDeduplicator

object SmsParser {

    fun parse(
        smsBody: String,
        smsDate: Long,
        smsId: Long,
        rules: List<SmsRuleEntity>
    ): SmsParseResult {
        // Lower priority numbers are tried first. sortedBy is stable, so rules with equal priority
        // keep their list order.
        for (rule in rules.sortedBy { it.priority }) {
            if (!rule.enabled) continue
            try {
                val regex = Regex(rule.regexPattern)
                val match = regex.find(smsBody) ?: continue

                // A group index beyond the match's groups gives null, which moves on to the next
                // rule instead of failing.
                val amountStr = match.groupValues.getOrNull(rule.amountGroup)
                    ?.replace(",", "") ?: continue
                val amount = amountStr.toDoubleOrNull() ?: continue
                if (!amount.isFinite() || amount <= 0) continue

                // A merchantGroup of zero or below means no merchant, because group 0 would be the
                // whole match.
                val merchant = if (rule.merchantGroup > 0) {
                    match.groupValues.getOrNull(rule.merchantGroup)?.trim() ?: ""
                } else ""

                return SmsParseResult(
                    bill = BillEntity(
                        amount = BillDeduplicator.normalizeAmount(amount),
                        type = rule.typeDefault,
                        category = "待分类",
                        counterparty = merchant,
                        sourcePlatform = rule.platform,
                        note = smsBody.take(100),
                        date = smsDate,
                        sourceType = "sms",
                        smsId = smsId
                    ),
                    matched = true,
                    ruleName = rule.name
                )
            } catch (_: Exception) {
                // Catches pattern syntax errors from Regex and anything thrown while building the
                // entity.
                continue
            }
        }
        return SmsParseResult(matched = false)
    }
}
