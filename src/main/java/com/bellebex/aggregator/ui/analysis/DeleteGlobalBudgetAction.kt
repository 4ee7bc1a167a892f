/*
 * Launches a coroutine in the given scope that passes the captured global budget to the view
 * model's deleteBudget; invoke does not wait for it to finish.
 */
package com.bellebex.aggregator.ui.analysis

import com.bellebex.aggregator.data.db.entity.BudgetEntity
import com.bellebex.aggregator.ui.MainViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class DeleteGlobalBudgetAction(
  private val scope: CoroutineScope,
  private val vm: MainViewModel,
  private val globalBudget: BudgetEntity,
) : () -> Unit {
  override fun invoke() {
    scope.launch {
      vm.deleteBudget(globalBudget)
    }
  }
}
