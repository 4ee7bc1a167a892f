/*
 * Supplies the year as MonthPoint's first comparison key.
 */
package com.bellebex.aggregator.ui.analysis

internal object MonthPointYearSelector : (MonthPoint) -> Comparable<*> {
  override fun invoke(point: MonthPoint): Comparable<*> = point.year
}
