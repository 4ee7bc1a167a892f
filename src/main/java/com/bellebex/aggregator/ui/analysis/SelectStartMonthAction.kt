package com.bellebex.aggregator.ui.analysis

import androidx.compose.runtime.MutableState

internal class SelectStartMonthAction(
  private val selStart: MutableState<MonthPoint>,
  private val selEnd: MutableState<MonthPoint>,
) : (MonthPoint) -> Unit {
  /**
   * An equal end is left alone; only an earlier end is moved up.
   */
  override fun invoke(point: MonthPoint) {
    selStart.value = point
    // Keep the end from falling before the new start
    if (point.compareTo(selEnd.value) > 0) {
      selEnd.value = point
    }
  }
}
