/*
 * Hides the SMS permission help, then opens the system app-details settings screen for this app,
 * where the user can change its permissions.
 */
package com.bellebex.aggregator.ui.home

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings

import androidx.compose.runtime.MutableState

class SmsPermissionSettingsAction(private val context: Context, private val showSmsPermissionHelp: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        showSmsPermissionHelp.value = false
        val intent = Intent(
            Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
            Uri.parse("package:${context.packageName}")
        )
        context.startActivity(intent)
    }
}
