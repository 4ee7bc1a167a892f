/*
 * Cancel action for a pending restore. It calls deleteTemporaryRestore for the chosen file and
 * then clears showRestoreConfirm, so no file stays selected.
 */
package com.bellebex.aggregator.ui.settings

import android.content.Context
import androidx.compose.runtime.MutableState
import com.bellebex.aggregator.util.BackupManager

internal class DeleteRestoreCancel(
    private val context: Context,
    private val file: BackupManager.BackupFileInfo,
    private val showRestoreConfirm: MutableState<BackupManager.BackupFileInfo?>,
) : () -> Unit {
    override fun invoke() {
        deleteTemporaryRestore(context, file)
        showRestoreConfirm.value = null
    }
}
