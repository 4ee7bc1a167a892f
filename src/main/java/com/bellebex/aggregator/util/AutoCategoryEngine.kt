/*
 * Chooses a bill's category from the first enabled rule, in ascending priority, whose condition
 * matches; with no match the bill keeps its current category.
 */
package com.bellebex.aggregator.util

import com.bellebex.aggregator.data.db.entity.AutoRuleEntity
import com.bellebex.aggregator.data.db.entity.BillEntity

object AutoCategoryEngine {

    fun apply(bill: BillEntity, rules: List<AutoRuleEntity>): String {
        for (rule in rules.sortedBy { it.priority }) {
            if (!rule.enabled) continue
            // A rule with an unknown field or operator is skipped, not treated as an error.
            val fieldValue = when (rule.conditionField) {
                "counterparty" -> bill.counterparty
                "amount" -> bill.amount.toString()
                "source_platform" -> bill.sourcePlatform
                "note" -> bill.note
                else -> continue
            }
            val matched = when (rule.conditionOp) {
                "equals" -> fieldValue.equals(rule.conditionValue, ignoreCase = true)
                "contains" -> fieldValue.contains(rule.conditionValue, ignoreCase = true)
                "regex" -> runCatching { Regex(rule.conditionValue).containsMatchIn(fieldValue) }.getOrDefault(false)
                "range" -> {
                    // Bounds are inclusive, e.g. "10-50" matches 10.0 through 50.0; an empty side
                    // is open, so "-50" means up to 50. Any other dash count never matches.
                    val parts = rule.conditionValue.split("-")
                    if (parts.size == 2) {
                        val min = parts[0].toDoubleOrNull() ?: 0.0
                        val max = parts[1].toDoubleOrNull() ?: Double.MAX_VALUE
                        bill.amount in min..max
                    } else false
                }
                else -> continue
            }
            if (matched) return rule.targetCategory
        }
        return bill.category
    }
}
