/*
 * Stores the edited amount text unchanged; it is parsed only when the budget is saved.
 */
package com.bellebex.aggregator.ui.analysis

import androidx.compose.runtime.MutableState

internal class SetAmountStrAction(
  private val amountStr: MutableState<String>,
) : (String) -> Unit {
  override fun invoke(text: String) {
    amountStr.value = text
  }
}
