package com.bellebex.aggregator

import android.app.Application
import android.content.ComponentName
import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.test.core.app.ApplicationProvider
import com.bellebex.aggregator.data.db.entity.BillEntity
import com.bellebex.aggregator.notification.BillNotificationListenerService
import com.bellebex.aggregator.ui.HomeContent
import com.bellebex.aggregator.ui.MainViewModel
import com.bellebex.aggregator.ui.Screen
import com.bellebex.aggregator.ui.categorize.CategorizeBatchScreen
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Home (month totals, manual add with the amount check, delete) and batch categorize, on a real view model. */
@RunWith(RobolectricTestRunner::class)
class HomeScreenTest {
    /** The app's manifest declares only MainActivity: the host activity is registered before the compose rule starts it. */
    @get:Rule(order = 0) val registerHost = object : ExternalResource() {
        override fun before() {
            val app = ApplicationProvider.getApplicationContext<Application>()
            shadowOf(app.packageManager).addActivityIfNotPresent(ComponentName(app, ComponentActivity::class.java))
        }
    }
    @get:Rule(order = 1) val rule = createAndroidComposeRule<ComponentActivity>()
    private val repo = Robolectric.buildService(BillNotificationListenerService::class.java).create().get().repository

    private fun waitFor(text: String) =
        rule.waitUntil(10_000) { rule.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty() }
    private fun waitGone(text: String) =
        rule.waitUntil(10_000) { rule.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isEmpty() }

    @Test fun homeAndCategorize() {
        runBlocking {
            repo.insertBill(BillEntity(amount = 25.5, type = "expense", category = "待分类", counterparty = "美团外卖",
                date = System.currentTimeMillis(), sourceType = "import", sourcePlatform = "wechat"))
        }
        val vm = MainViewModel(ApplicationProvider.getApplicationContext(), repo)
        rule.setContent {
            val nav = rememberNavController()
            NavHost(nav, startDestination = Screen.Home.route) {
                composable(Screen.Home.route) { HomeContent(vm, PaddingValues(), nav) }
                composable(Screen.CategorizeBatch.route) { CategorizeBatchScreen(vm) { nav.popBackStack() } }
            }
        }
        waitFor("美团外卖")
        rule.onNodeWithText("支出 ¥25.50").assertExists()
        rule.onNodeWithText("待分类 1 条").assertExists()

        // Manual entry: a bad amount saves nothing, a good one adds the bill
        rule.onNodeWithText("记一笔").performClick()
        val amount = rule.onNode(hasText("金额") and hasSetTextAction())
        amount.performTextReplacement("abc")
        rule.onNodeWithText("保存").performClick()
        rule.onNodeWithText("请输入有效金额").assertExists()
        amount.performTextReplacement("12.5")
        rule.onNode(hasText("交易对象") and hasSetTextAction()).performTextReplacement("便利店")
        rule.onNodeWithText("保存").performClick()
        waitFor("便利店")
        waitFor("支出 ¥38.00")

        // Tap the bill, delete it
        rule.onNodeWithText("便利店").performClick()
        rule.onNodeWithText("删除").performClick()
        waitGone("便利店")
        waitFor("支出 ¥25.50")

        // 待分类 → pick a category → the list empties → back home
        rule.onNodeWithText("待分类 1 条").performClick()
        waitFor("美团外卖")
        rule.onNodeWithText("餐饮").performClick()
        waitFor("返回首页")
        assertEquals("餐饮", runBlocking { repo.getAllBillsOnce() }.single { it.counterparty == "美团外卖" }.category)
        rule.onNodeWithText("返回首页").performClick()
        waitFor("待分类 0 条")
    }
}
