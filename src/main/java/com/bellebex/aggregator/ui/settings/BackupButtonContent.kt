/*
 * Renders the inside of the backup button row. While the shared isCreatingBackup flag is true, a
 * small spinner in the onPrimary colour appears before the icon and the label switches to an
 * in-progress text. The flag is a MutableState read during composition, so setting it elsewhere
 * recomposes this content.
 */
package com.bellebex.aggregator.ui.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Backup
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class BackupButtonContent(private val isCreatingBackup: MutableState<Boolean>) {
    @Composable
    operator fun RowScope.invoke() {
        if (isCreatingBackup.value) {
            CircularProgressIndicator(
                modifier = Modifier.size(20.dp),
                color = MaterialTheme.colorScheme.onPrimary,
                strokeWidth = 2.dp,
            )
            // This spacer appears only with the spinner, so the icon keeps an 8dp gap on each side
            // in either state.
            Spacer(Modifier.width(8.dp))
        }
        Icon(Icons.Default.Backup, contentDescription = null)
        Spacer(Modifier.width(8.dp))
        Text(if (isCreatingBackup.value) "创建中..." else "创建新备份")
    }
}
