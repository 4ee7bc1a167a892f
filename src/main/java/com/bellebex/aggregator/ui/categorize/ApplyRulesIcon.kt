/*
 * Draws the filled AutoFixHigh Material icon with a fixed content description, which screen
 * readers announce instead of the image.
 */
package com.bellebex.aggregator.ui.categorize

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AutoFixHigh
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

@Composable internal fun ApplyRulesIcon() {
    Icon(Icons.Default.AutoFixHigh, contentDescription = "应用规则")
}
