/*
 * Result of a CSV import: the parsed bills plus counts of skipped and failed rows.
 */
package com.bellebex.aggregator.util

import com.bellebex.aggregator.data.db.entity.BillEntity

data class CsvParseResult(
    val bills: List<BillEntity>,
    val skipped: Int,
    val failed: Int
)
