/*
 * Confirm callback for a date picker dialog that passes the selected date in milliseconds to
 * onChange and then hides the picker.
 */
package com.bellebex.aggregator.ui.activity

import androidx.compose.material3.DatePickerState
import androidx.compose.runtime.MutableState

class ActivityDateFieldConfirm(
    private val datePickerState: DatePickerState,
    private val onChange: (Long) -> Unit,
    private val showPicker: MutableState<Boolean>
) : (() -> Unit) {
    override fun invoke() {
        // With no date selected, onChange is skipped but the picker still closes.
        datePickerState.selectedDateMillis?.let(onChange)
        setActivityDatePickerShown(showPicker, false)
    }
}
