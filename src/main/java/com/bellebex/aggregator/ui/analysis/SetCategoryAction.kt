/*
 * Stores the edited category text unchanged; blank text becomes null only on save.
 */
package com.bellebex.aggregator.ui.analysis

import androidx.compose.runtime.MutableState

internal class SetCategoryAction(
  private val category: MutableState<String>,
) : (String) -> Unit {
  override fun invoke(text: String) {
    category.value = text
  }
}
