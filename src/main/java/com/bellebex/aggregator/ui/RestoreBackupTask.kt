/*
 * Restores a backup file into the view model's repository in merge or non-merge mode, then
 * delivers the result.
 */
package com.bellebex.aggregator.ui

import com.bellebex.aggregator.util.BackupManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun restoreBackupTask(filePath: String, model: MainViewModel, mergeMode: Boolean, onResult: (BackupManager.RestoreResult) -> Unit) {
            val result = BackupManager.restoreBackup(filePath, model.repo, mergeMode)
            // The restore runs on the caller's dispatcher; only the callback is switched to the
            // main thread.
            withContext(Dispatchers.Main) {
                onResult(result)
            }
}
