/*
 * Deletes one captured budget by launching a coroutine in the given scope; invoke returns without
 * waiting for the view model's deleteBudget call.
 */
package com.bellebex.aggregator.ui.analysis

import com.bellebex.aggregator.data.db.entity.BudgetEntity
import com.bellebex.aggregator.ui.MainViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class DeleteBudgetAction(
  private val scope: CoroutineScope,
  private val vm: MainViewModel,
  private val b: BudgetEntity,
) : () -> Unit {
  override fun invoke() {
    scope.launch {
      vm.deleteBudget(b)
    }
  }
}
