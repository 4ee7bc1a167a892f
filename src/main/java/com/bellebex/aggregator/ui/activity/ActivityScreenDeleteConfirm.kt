/*
 * Confirm action for deleting one activity: it asks the view model to delete that activity and
 * then resets the pending deletion state to null.
 */
package com.bellebex.aggregator.ui.activity

import androidx.compose.runtime.MutableState

import com.bellebex.aggregator.data.db.entity.ActivityEntity
import com.bellebex.aggregator.ui.MainViewModel

class ActivityScreenDeleteConfirm(
    private val vm: MainViewModel,
    private val activity: ActivityEntity,
    private val deleting: MutableState<ActivityEntity?>
) : (() -> Unit) {
    override fun invoke() {
        vm.deleteActivity(activity)
        setActivityScreenDeleting(deleting, null)
    }
}
