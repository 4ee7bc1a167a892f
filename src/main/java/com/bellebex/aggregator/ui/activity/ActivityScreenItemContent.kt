/*
 * Draws one row of a lazy activity list. It takes the activity at index i, picks the bills dated
 * inside that activity's period and shows them in an ActivityCard. The edit action stores the
 * activity in editing and then sets showEditor. The delete action only stores the activity in
 * deleting, and ActivityScreenDeleteConfirm later clears it.
 */
package com.bellebex.aggregator.ui.activity

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.bellebex.aggregator.data.db.entity.ActivityEntity
import com.bellebex.aggregator.data.db.entity.BillEntity

class ActivityScreenItemContent(
    private val items: List<ActivityEntity>,
    private val billsState: State<List<BillEntity>>,
    private val editing: MutableState<ActivityEntity?>,
    private val showEditor: MutableState<Boolean>,
    private val deleting: MutableState<ActivityEntity?>
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        i: Int
    ) {
        // i must be a valid index into this same items list.
        val activity = items[i]
        val bills = getActivityScreenBills(billsState)
        // Bills dated within the activity's period
        val used = bills.filter { activity.startDate <= it.date && it.date <= activity.endDate }
        // Both bounds are inclusive, so a bill dated exactly at startDate or endDate counts as
        // used. The bills stay in the order the list gives them.
        ActivityCard(
            a = activity,
            used = used,
            onEdit = {
                setActivityScreenEditing(editing, activity)
                setActivityScreenShowEditor(showEditor, true)
            },
            onDelete = { setActivityScreenDeleting(deleting, activity) }
        )
    }
}
