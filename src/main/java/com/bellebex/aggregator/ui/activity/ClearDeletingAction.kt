/*
 * Clears the activity marked for deletion by setting the shared state back to null.
 */
package com.bellebex.aggregator.ui.activity

import androidx.compose.runtime.MutableState
import com.bellebex.aggregator.data.db.entity.ActivityEntity

internal class ClearDeletingAction(
  private val deleting: MutableState<ActivityEntity?>,
) : () -> Unit {
  override fun invoke() {
    deleting.value = null
  }
}
