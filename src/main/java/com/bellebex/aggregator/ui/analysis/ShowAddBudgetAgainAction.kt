/*
 * Sets the shared add-budget flag to true, exactly as ShowAddBudgetAction does.
 */
package com.bellebex.aggregator.ui.analysis

import androidx.compose.runtime.MutableState

internal class ShowAddBudgetAgainAction(
  private val showAddBudget: MutableState<Boolean>,
) : () -> Unit {
  override fun invoke() {
    showAddBudget.value = true
  }
}
