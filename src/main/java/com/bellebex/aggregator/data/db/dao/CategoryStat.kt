/*
 * Holds one row of the per-category sum query, mapped by column name.
 */
package com.bellebex.aggregator.data.db.dao

data class CategoryStat(
  val category: String,
  val total: Double,
)
