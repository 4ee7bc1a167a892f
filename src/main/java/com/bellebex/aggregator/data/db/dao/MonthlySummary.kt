package com.bellebex.aggregator.data.db.dao

/**
 * 月度统计结果。
 */
data class MonthlySummary(
  val income: Double = 0.0,
  val expense: Double = 0.0,
)
