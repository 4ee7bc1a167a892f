package com.bellebex.aggregator

import androidx.compose.runtime.Composable
import com.bellebex.aggregator.ui.BillNavHost

// The content inside the theme (ThemedAppContent): the navigation host.
internal object AppContent {
    val navHost: @Composable () -> Unit = { BillNavHost() }
}
