package com.bellebex.aggregator

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.runtime.Composable
import com.bellebex.aggregator.ui.theme.BillTheme

// Root content: wraps the screen in the app theme, following the system dark mode setting.
internal val ThemedAppContent: @Composable () -> Unit = {
    BillTheme(isSystemInDarkTheme(), AppContent.navHost)
}
