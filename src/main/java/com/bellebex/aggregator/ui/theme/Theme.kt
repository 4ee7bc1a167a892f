/*
 * Defines the app's color constants and BillTheme, which picks the dark or light Material 3 color
 * scheme and wraps content in MaterialTheme with the Typography from Type.kt. Both schemes share
 * the same primary, onPrimary and error colors, so switching modes changes only the background,
 * surface, container and outline roles.
 */
package com.bellebex.aggregator.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

val Green500 = Color(0xFF10B981)
val Green700 = Color(0xFF059669)

val ExpenseColor = Color(0xFFEF4444)
/**
 * Income reuses Green500, the primary color in both schemes, so changing Green500 recolors income
 * amounts too.
 */
val IncomeColor = Green500
val WarnColor = Color(0xFFF59E0B)

private val DarkColorScheme = darkColorScheme(
    primary = Green500,
    onPrimary = Color.White,
    primaryContainer = Color(0xFF064E3B),
    background = Color(0xFF121212),
    onBackground = Color(0xFFE5E7EB),
    surface = Color(0xFF1E1E1E),
    onSurface = Color(0xFFE5E7EB),
    surfaceVariant = Color(0xFF2A2A2A),
    error = ExpenseColor,
    outline = Color(0xFF374151),
)

private val LightColorScheme = lightColorScheme(
    primary = Green500,
    onPrimary = Color.White,
    primaryContainer = Color(0xFFD1FAE5),
    background = Color(0xFFF9FAFB),
    onBackground = Color(0xFF111827),
    surface = Color.White,
    onSurface = Color(0xFF111827),
    surfaceVariant = Color(0xFFF3F4F6),
    error = ExpenseColor,
    outline = Color(0xFFD1D5DB),
)

@Composable
fun BillTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    content: @Composable () -> Unit,
) {
    // darkTheme defaults to the system setting read during composition, so callers pass it only to
    // force one mode; color roles not set in either scheme keep Material 3 defaults.
    val colorScheme = if (darkTheme) DarkColorScheme else LightColorScheme

    MaterialTheme(
        colorScheme = colorScheme,
        typography = Typography,
        content = content,
    )
}
