/*
 * Starts the save-document launcher with a suggested name made of bill_backup_, the current local
 * time as yyyyMMdd_HHmmss, and .json.
 */
package com.bellebex.aggregator.ui.settings

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

internal class BackupSaveClick(private val backupSaveLauncher: ManagedActivityResultLauncher<String, Uri?>) :
    () -> Unit {
    override fun invoke() {
        val timestamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
        backupSaveLauncher.launch("bill_backup_$timestamp.json")
    }
}
