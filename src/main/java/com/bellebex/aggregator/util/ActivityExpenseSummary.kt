/*
 * Output of ActivityAnalyzer.summarize; both pair lists map a name to its expense total.
 */
package com.bellebex.aggregator.util

data class ActivityExpenseSummary(
    val income: Double,
    val expense: Double,
    val netExpense: Double,
    val billCount: Int,
    val categoryExpense: List<Pair<String, Double>>,
    val merchantExpense: List<Pair<String, Double>>
)
