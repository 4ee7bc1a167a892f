/*
 * Draws a back-arrow Material icon with a fixed content description for screen readers; its tint
 * and size come from Icon's defaults and the surrounding theme.
 */
package com.bellebex.aggregator.ui.categorize

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

/**
 * AutoMirrored flips the arrow in right-to-left layouts.
 */
@Composable internal fun ArrowBackIcon() {
    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回")
}
