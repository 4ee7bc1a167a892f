/*
 * Result of SmsParser.parse: optional bill, match flag and rule name.
 */
package com.bellebex.aggregator.util

import com.bellebex.aggregator.data.db.entity.BillEntity

data class SmsParseResult(
    val bill: BillEntity? = null,
    val matched: Boolean = false,
    val ruleName: String = ""
)
