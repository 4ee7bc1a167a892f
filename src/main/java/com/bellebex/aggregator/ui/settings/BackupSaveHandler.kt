/*
 * Copies a finished backup file into a user-chosen document Uri, reports the result by toast, and
 * updates shared Compose state; a null path means backup creation failed.
 */
package com.bellebex.aggregator.ui.settings

import android.content.Context
import android.net.Uri
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.bellebex.aggregator.ui.MainViewModel
import com.bellebex.aggregator.util.BackupManager
import java.io.File
import java.io.FileInputStream
import java.io.IOException

internal class BackupSaveHandler(
    private val context: Context,
    private val uri: Uri,
    private val vm: MainViewModel,
    private val backupFiles: MutableState<List<BackupManager.BackupFileInfo>>,
    private val isCreatingBackup: MutableState<Boolean>
) : (String?) -> Unit {
    override fun invoke(sourcePath: String?) {
        if (sourcePath != null) {
            try {
                val sourceFile = File(sourcePath)
                // A null stream becomes an IOException so the catch below reports it like a copy
                // failure.
                context.contentResolver.openOutputStream(uri)?.use { os ->
                    FileInputStream(sourceFile).use { it.copyTo(os) }
                    os.flush()
                } ?: throw IOException("无法写入所选位置")
                Toast.makeText(
                    context,
                    "备份成功！\n已保存到您选择的位置",
                    Toast.LENGTH_LONG
                ).show()
                // Refreshes the listed backups only after the copy succeeded; any exception skips
                // this.
                backupFiles.value = vm.listBackupFiles()
            } catch (e: Exception) {
                Toast.makeText(context, "保存失败：${e.message}", Toast.LENGTH_LONG).show()
            }
        } else {
            Toast.makeText(context, "备份失败", Toast.LENGTH_SHORT).show()
        }
        // Reached on success, failure and null path alike, so the in-progress flag is always
        // cleared.
        isCreatingBackup.value = false
    }
}
