/*
 * Close icon button that calls the supplied onDismiss on tap.
 */
package com.bellebex.aggregator.ui.settings

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

internal class DismissIconButton(private val onDismiss: () -> Unit) {
    @Composable
    operator fun invoke() {
        IconButton(onClick = onDismiss) {
            // The second argument is the content description that accessibility services read.
            Icon(Icons.Default.Close, "关闭")
        }
    }
}
