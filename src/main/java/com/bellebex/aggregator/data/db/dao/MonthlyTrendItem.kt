package com.bellebex.aggregator.data.db.dao

/** 月度趋势数据：一个月的收支合计。 */
data class MonthlyTrendItem(
  val year: String,
  val month: String,
  val income: Double,
  val expense: Double,
)
