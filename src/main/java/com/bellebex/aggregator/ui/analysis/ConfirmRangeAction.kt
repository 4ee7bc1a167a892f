/*
 * Reads the current start and end month selections only when invoked and passes both to the
 * confirm callback.
 */
package com.bellebex.aggregator.ui.analysis

import androidx.compose.runtime.MutableState

internal class ConfirmRangeAction(
  private val onConfirm: (MonthPoint, MonthPoint) -> Unit,
  private val selStart: MutableState<MonthPoint>,
  private val selEnd: MutableState<MonthPoint>,
) : () -> Unit {
  override fun invoke() {
    onConfirm(selStart.value, selEnd.value)
  }
}
