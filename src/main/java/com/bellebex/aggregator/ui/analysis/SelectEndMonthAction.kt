package com.bellebex.aggregator.ui.analysis

import androidx.compose.runtime.MutableState

internal class SelectEndMonthAction(
  private val selEnd: MutableState<MonthPoint>,
  private val selStart: MutableState<MonthPoint>,
) : (MonthPoint) -> Unit {
  /**
   * An equal start is left alone; only a later start is moved back.
   */
  override fun invoke(point: MonthPoint) {
    selEnd.value = point
    // Keep the start from falling after the new end
    if (point.compareTo(selStart.value) < 0) {
      selStart.value = point
    }
  }
}
