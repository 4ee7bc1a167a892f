/*
 * Builds a budget for a fixed year and month from the entered amount text and category state, then
 * hands it to the confirm callback.
 */
package com.bellebex.aggregator.ui.analysis

import androidx.compose.runtime.MutableState
import com.bellebex.aggregator.data.db.entity.BudgetEntity

internal class SaveBudgetAction(
  private val onConfirm: (BudgetEntity) -> Unit,
  private val year: Int,
  private val month: Int,
  private val amountStr: MutableState<String>,
  private val category: MutableState<String>,
) : () -> Unit {
  override fun invoke() {
    // Ignore the confirmation while the amount is not a valid number
    val amount = amountStr.value.toDoubleOrNull() ?: return
    // A blank category becomes null, so "  " saves a budget with no category.
    onConfirm(
      BudgetEntity(
        year = year,
        month = month,
        category = category.value.ifBlank { null },
        limitAmount = amount,
      ),
    )
  }
}
