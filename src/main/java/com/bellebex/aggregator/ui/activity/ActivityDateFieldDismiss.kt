/*
 * Dismiss callback that hides the date picker without reporting any date.
 */
package com.bellebex.aggregator.ui.activity

import androidx.compose.runtime.MutableState

class ActivityDateFieldDismiss(private val showPicker: MutableState<Boolean>) : (() -> Unit) {
    override fun invoke() {
        setActivityDatePickerShown(showPicker, false)
    }
}
