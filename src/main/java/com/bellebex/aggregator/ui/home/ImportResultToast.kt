/*
 * Shows a long toast that sums up an import: files processed and the imported, skipped-duplicate
 * and failed counts.
 */
package com.bellebex.aggregator.ui.home

import android.content.Context
import android.widget.Toast

import com.bellebex.aggregator.ui.ImportResult

class ImportResultToast(private val context: Context) : (ImportResult) -> Unit {
    override fun invoke(r: ImportResult) {
        // A non-null error is put on its own line, and a null error adds nothing.
        val errorTip = r.error?.let { "\n$it" } ?: ""
        Toast.makeText(
            context,
            "已处理${r.filesProcessed}个文件，导入${r.imported}条，跳过重复${r.skipped}条，失败${r.failed}条$errorTip",
            Toast.LENGTH_LONG
        ).show()
    }
}
