/*
 * Restores the chosen backup file through the view model, using the current merge-mode flag. It
 * reports the outcome in a long toast: counts of imported bills, skipped bills, categories, rules
 * and activities on success, or the error on failure.
 */
package com.bellebex.aggregator.ui.settings

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.bellebex.aggregator.ui.MainViewModel
import com.bellebex.aggregator.util.BackupManager

internal class RestoreBackupClick(
    private val vm: MainViewModel,
    private val file: BackupManager.BackupFileInfo,
    private val restoreMergeMode: MutableState<Boolean>,
    private val context: Context,
    private val showRestoreConfirm: MutableState<BackupManager.BackupFileInfo?>,
) : () -> Unit {
    override fun invoke() {
        // The merge flag is read once here, so changing it after the click does not affect this
        // restore.
        vm.restoreBackup(file.path, restoreMergeMode.value) { result ->
            if (result.success) {
                Toast.makeText(
                    context,
                    "恢复成功！\n" +
                        "账单：${result.billsImported}条（跳过${result.billsSkipped}）\n" +
                        "分类：${result.categoriesImported}个\n" +
                        "规则：${result.autoRulesImported}条\n" +
                        "活动：${result.activitiesImported}个",
                    Toast.LENGTH_LONG,
                ).show()
            } else {
                Toast.makeText(context, "恢复失败：${result.error}", Toast.LENGTH_LONG).show()
            }
            // The temporary restore is deleted after both success and failure, once the toast is
            // shown.
            deleteTemporaryRestore(context, file)
        }
        // Cleared right after the restore is handed off, not inside the callback.
        showRestoreConfirm.value = null
    }
}
