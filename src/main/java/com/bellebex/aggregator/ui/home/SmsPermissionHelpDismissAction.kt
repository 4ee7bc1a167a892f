/*
 * Dismisses the SMS permission help by setting its shared visibility flag to false.
 */
package com.bellebex.aggregator.ui.home

import androidx.compose.runtime.MutableState

class SmsPermissionHelpDismissAction(private val showSmsPermissionHelp: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        showSmsPermissionHelp.value = false
    }
}
