/*
 * Immutable snapshot of one month's home screen data; every default is zero, empty or false,
 * giving a blank state before anything loads.
 */
package com.bellebex.aggregator.ui

import com.bellebex.aggregator.data.db.entity.BillEntity

data class HomeUiState(
    val year: Int = 0,
    val month: Int = 0,
    val totalIncome: Double = 0.0,
    val totalExpense: Double = 0.0,
    val bills: List<BillEntity> = emptyList(),
    val uncategorizedCount: Int = 0,
    val budgetLimit: Double = 0.0,
    val budgetEnabled: Boolean = false
)
