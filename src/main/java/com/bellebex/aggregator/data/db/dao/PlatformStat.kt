/*
 * Holds one row of the per-platform sum query. The field names match the SQL columns.
 */
package com.bellebex.aggregator.data.db.dao

data class PlatformStat(
  val source_platform: String,
  val total: Double,
)
