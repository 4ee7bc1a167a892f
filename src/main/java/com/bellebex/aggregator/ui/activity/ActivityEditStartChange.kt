/*
 * Sets the edit form's start to the start of the picked day and keeps end no earlier than start.
 */
package com.bellebex.aggregator.ui.activity

import androidx.compose.runtime.MutableLongState

import com.bellebex.aggregator.util.DateUtils

class ActivityEditStartChange(
    private val start: MutableLongState,
    private val end: MutableLongState
) : ((Long) -> Unit) {
    override fun invoke(ms: Long) {
        setActivityEditStart(start, DateUtils.startOfDay(ms))
        // If end now falls before start, end moves to the end of the same picked day, which leaves
        // a one-day range.
        if (getActivityEditEnd(end) < getActivityEditStart(start)) {
            setActivityEditEnd(end, DateUtils.endOfDay(ms))
        }
    }
}
