/*
 * Defines the app's fixed set of destinations. Each one pairs a route string with a display label
 * and a Material icon. Because the class is sealed, a `when` over Screen can be exhaustive across
 * the six objects.
 */
package com.bellebex.aggregator.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.EventNote
import androidx.compose.material.icons.filled.AccountBalance
import androidx.compose.material.icons.filled.BarChart
import androidx.compose.material.icons.filled.Category
import androidx.compose.material.icons.filled.Insights
import androidx.compose.material.icons.filled.Person
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * All six routes are distinct, so a route string maps back to exactly one Screen.
 */
sealed class Screen(val route: String, val label: String, val icon: ImageVector) {
    object Home : Screen("home", "记账", Icons.Default.AccountBalance)
    object CategorizeBatch : Screen("categorize_batch", "待分类", Icons.Default.Category)
    object Analysis : Screen("analysis", "分析", Icons.Default.Insights)
    object Stats : Screen("stats", "统计", Icons.Default.BarChart)
    /**
     * The AutoMirrored variant flips horizontally in right-to-left layouts.
     */
    object Activity : Screen("activity", "活动", Icons.AutoMirrored.Filled.EventNote)
    object Settings : Screen("settings", "我的", Icons.Default.Person)
}
