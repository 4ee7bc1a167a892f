package com.bellebex.aggregator

import androidx.compose.runtime.Composable
import com.bellebex.aggregator.ui.BillNavHost

// The content inside the theme (ComposableSingletonsMainActivityLambda2): the navigation host.
internal object ComposableSingletonsMainActivity {
    val lambda_1: @Composable () -> Unit = { BillNavHost() }
}
