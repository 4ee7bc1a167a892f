/*
 * Holds one row of the top-counterparty query: the summed amount and the bill count.
 */
package com.bellebex.aggregator.data.db.dao

data class MerchantStat(
  val counterparty: String,
  val total: Double,
  val count: Int,
)
