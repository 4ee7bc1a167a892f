/*
 * Builds the app's Material 3 Typography from private text styles, and BillTheme passes it to
 * MaterialTheme. Each style sets only size and weight, plus line height for some, so font family
 * and all other attributes come from TextStyle defaults.
 */
package com.bellebex.aggregator.ui.theme

import androidx.compose.material3.Typography
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

private val headlineLargeStyle = TextStyle(fontSize = 28.sp, fontWeight = FontWeight.Bold, lineHeight = 36.sp)
/**
 * This style and the two label styles set no lineHeight, so those roles leave line height
 * unspecified instead of taking Material's per-role default.
 */
private val headlineMediumStyle = TextStyle(fontSize = 22.sp, fontWeight = FontWeight.SemiBold)
private val titleLargeStyle = TextStyle(fontSize = 18.sp, fontWeight = FontWeight.SemiBold, lineHeight = 24.sp)
private val titleMediumStyle = TextStyle(fontSize = 16.sp, fontWeight = FontWeight.Medium, lineHeight = 22.sp)
private val bodyLargeStyle = TextStyle(fontSize = 16.sp, fontWeight = FontWeight.Normal, lineHeight = 24.sp)
private val bodyMediumStyle = TextStyle(fontSize = 14.sp, fontWeight = FontWeight.Normal, lineHeight = 20.sp)
private val bodySmallStyle = TextStyle(fontSize = 12.sp, fontWeight = FontWeight.Normal, lineHeight = 18.sp)
private val labelMediumStyle = TextStyle(fontSize = 12.sp, fontWeight = FontWeight.Medium)
private val labelSmallStyle = TextStyle(fontSize = 11.sp, fontWeight = FontWeight.Medium)

/**
 * Roles not passed here, such as titleSmall, labelLarge and the display styles, keep Material 3's
 * default styles.
 */
val Typography = Typography(
    headlineLarge = headlineLargeStyle,
    headlineMedium = headlineMediumStyle,
    titleLarge = titleLargeStyle,
    titleMedium = titleMediumStyle,
    bodyLarge = bodyLargeStyle,
    bodyMedium = bodyMediumStyle,
    bodySmall = bodySmallStyle,
    labelMedium = labelMediumStyle,
    labelSmall = labelSmallStyle,
)
