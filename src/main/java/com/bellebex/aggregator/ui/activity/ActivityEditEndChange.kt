/*
 * Writes a picked date into the edit form's end state after passing it through DateUtils.endOfDay.
 */
package com.bellebex.aggregator.ui.activity

import androidx.compose.runtime.MutableLongState

import com.bellebex.aggregator.util.DateUtils

class ActivityEditEndChange(private val end: MutableLongState) : ((Long) -> Unit) {
    override fun invoke(ms: Long) {
        setActivityEditEnd(end, DateUtils.endOfDay(ms))
    }
}
