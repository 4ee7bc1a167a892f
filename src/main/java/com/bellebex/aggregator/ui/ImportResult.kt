/*
 * Tallies an import's outcomes; filesProcessed defaults to one and error to null.
 */
package com.bellebex.aggregator.ui

data class ImportResult(
    val imported: Int,
    val skipped: Int,
    val failed: Int,
    val filesProcessed: Int = 1,
    val error: String? = null
)
