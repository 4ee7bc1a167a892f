/*
 * Pairs the uncategorized count with the unmatched count, in that order.
 */
package com.bellebex.aggregator.ui

internal fun homeStateCounts(
    uncategorizedCount: Int,
    unmatchedCount: Int
): Pair<Int, Int> = uncategorizedCount to unmatchedCount
