package com.bellebex.aggregator.data.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * 预算实体
 */
@Entity(tableName = "budgets")
data class BudgetEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0L,
    val year: Int,
    val month: Int,
    val category: String? = null,
    val limitAmount: Double,       // 预算上限
    val enabled: Boolean = true
)
