/*
 * Fills a lazy list with one BackupFileItem per backup file, keyed by file path. Tapping an item
 * stores that file in showRestoreConfirm.
 */
package com.bellebex.aggregator.ui.settings

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.bellebex.aggregator.util.BackupManager

internal class BackupFileListContent(
    private val backupFiles: MutableState<List<BackupManager.BackupFileInfo>>,
    private val showRestoreConfirm: MutableState<BackupManager.BackupFileInfo?>,
) : (LazyListScope) -> Unit {
    override fun invoke(lazyColumn: LazyListScope) {
        // The list is read once, so the item count, keys and index lookups all use the same
        // snapshot.
        val files = backupFiles.value
        lazyColumn.items(files.size, key = ItemKeyLookup({ it.path }, files)) { index ->
            val file = files[index]
            // Remembered per file, so the click lambda stays the same instance across
            // recompositions.
            val selectBackupFile = remember(file) { { showRestoreConfirm.value = file } }
            BackupFileItem(
                file = file,
                onClick = selectBackupFile,
            )
        }
    }
}
