package com.bellebex.aggregator.ui.analysis

import com.bellebex.aggregator.util.DateUtils

/**
 * Represents a specific month identified by year and month number.
 *
 * Uses [DateUtils.getMonthRange] to convert to a timestamp range.
 */
data class MonthPoint(val year: Int, val month: Int) : Comparable<MonthPoint> {
  /** Display label like "2026/05" */
  fun label(): String = "$year/${String.format("%02d", month)}"

  /** The start-of-month timestamp (ms). */
  fun toStartMs(): Long = DateUtils.getMonthRange(year, month).first

  /** The end-of-month timestamp (ms). */
  fun toEndMs(): Long = DateUtils.getMonthRange(year, month).second

  /** Ordered by year, then month. */
  override fun compareTo(other: MonthPoint): Int =
    compareValuesBy(this, other, MonthPointYearSelector, MonthPointMonthSelector)
}
