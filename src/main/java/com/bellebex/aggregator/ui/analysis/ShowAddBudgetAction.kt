/*
 * Sets the shared add-budget flag to true; further calls leave it true.
 */
package com.bellebex.aggregator.ui.analysis

import androidx.compose.runtime.MutableState

internal class ShowAddBudgetAction(
  private val showAddBudget: MutableState<Boolean>,
) : () -> Unit {
  override fun invoke() {
    showAddBudget.value = true
  }
}
