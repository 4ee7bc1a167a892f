/*
 * Supplies the month number as MonthPoint's second comparison key.
 */
package com.bellebex.aggregator.ui.analysis

internal object MonthPointMonthSelector : (MonthPoint) -> Comparable<*> {
  override fun invoke(point: MonthPoint): Comparable<*> = point.month
}
