/*
 * Registers the main destinations on a navigation graph. An instance is itself a function over
 * NavGraphBuilder, so it can be passed wherever a graph-building lambda is expected, and every
 * destination receives the same view model.
 */
package com.bellebex.aggregator.ui

import androidx.compose.foundation.layout.PaddingValues
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import com.bellebex.aggregator.ui.analysis.AnalysisScreen
import com.bellebex.aggregator.ui.categorize.CategorizeBatchScreen
import com.bellebex.aggregator.ui.settings.SettingsScreen

/**
 * 主页面 NavHost 路由注册（6 处路由）。
 *
 * [PaddingValues] 供各页面内容使用；[NavHostController] 供 Home 使用，
 * 并在批量分类页面返回时出栈。
 */
internal class BillNavGraph(
    private val vm: MainViewModel,
    private val padding: PaddingValues,
    private val navController: NavHostController,
) : (NavGraphBuilder) -> Unit {
    /**
     * run makes the builder the receiver, so each composable call below adds a route to it.
     */
    override fun invoke(builder: NavGraphBuilder) = builder.run {
        composable(Screen.Home.route) { HomeContent(vm, padding, navController) }
        composable(Screen.Stats.route) { StatsContent(vm, padding) }
        composable(Screen.Activity.route) { ActivityContent(vm, padding) }
        composable(Screen.Analysis.route) { AnalysisScreen(vm, padding) }
        composable(Screen.Settings.route) { SettingsScreen(vm, padding) }
        composable(Screen.CategorizeBatch.route) {
            // Leaving pops one entry, returning to whichever screen opened it.
            CategorizeBatchScreen(vm) { navController.popBackStack() }
        }
        // Ends the block with Unit, so invoke's return type matches the function type it
        // overrides.
        Unit
    }
}
