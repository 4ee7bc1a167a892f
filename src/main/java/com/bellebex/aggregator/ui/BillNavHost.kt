/*
 * Hosts the app's navigation: a Scaffold whose bottom bar lists five screens and whose content is
 * a NavHost that starts at Screen.Home. One MainViewModel from hiltViewModel() and the Scaffold
 * padding are passed to BillNavGraph. Every destination therefore shares the same view model and
 * respects the bar's insets.
 */
package com.bellebex.aggregator.ui

import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController

/** 底部导航的五个标签页；待分类页面从首页进入，不在底栏中。 */
private val bottomScreens = listOf(Screen.Home, Screen.Analysis, Screen.Stats, Screen.Activity, Screen.Settings)

/**
 * 导航宿主：底部导航栏 + NavHost。MainViewModel 由 Hilt 提供，所有页面共用同一个实例。
 */
@Composable
fun BillNavHost() {
    val vm: MainViewModel = hiltViewModel()
    val navController = rememberNavController()
    val backStack by navController.currentBackStackEntryAsState()
    // Route of the top back-stack entry; it is null before the graph has a destination, and then
    // no tab is shown as selected.
    val current = backStack?.destination?.route
    Scaffold(
        bottomBar = {
            NavigationBar {
                bottomScreens.forEach { screen ->
                    NavigationBarItem(
                        selected = current == screen.route,
                        onClick = {
                            navController.navigate(screen.route) {
                                // Pops back to the start destination and saves the state of the
                                // popped screens, so switching tabs never stacks up back-stack
                                // entries.
                                popUpTo(navController.graph.findStartDestination().id) { saveState = true }
                                // Avoids a second copy of a tab that is already on top.
                                launchSingleTop = true
                                // Brings back the state saved when this tab was last popped.
                                restoreState = true
                            }
                        },
                        icon = { Icon(screen.icon, contentDescription = screen.label) },
                        label = { Text(screen.label) }
                    )
                }
            }
        }
    ) { padding ->
        NavHost(navController, startDestination = Screen.Home.route, builder = BillNavGraph(vm, padding, navController))
    }
}
