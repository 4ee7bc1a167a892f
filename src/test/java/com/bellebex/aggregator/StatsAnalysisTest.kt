package com.bellebex.aggregator

import android.app.Application
import android.content.ComponentName
import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import com.bellebex.aggregator.data.db.entity.BillEntity
import com.bellebex.aggregator.notification.BillNotificationListenerService
import com.bellebex.aggregator.ui.MainViewModel
import com.bellebex.aggregator.ui.StatsContent
import com.bellebex.aggregator.ui.analysis.AnalysisScreen
import com.bellebex.aggregator.util.DateUtils
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Stats and Analysis tabs (jobs 8 and 9) over a real repository: totals, trend, budgets add/ratio/delete. */
@RunWith(RobolectricTestRunner::class)
class StatsAnalysisTest {
    // The app's manifest has no plain activity for the compose rule to host the screen in.
    @get:Rule(order = 0) val hostActivity = object : ExternalResource() {
        override fun before() {
            val app = ApplicationProvider.getApplicationContext<Application>()
            shadowOf(app.packageManager).addActivityIfNotPresent(ComponentName(app, ComponentActivity::class.java))
        }
    }
    @get:Rule(order = 1) val rule = createComposeRule()

    private lateinit var vm: MainViewModel

    @Before fun bills() = runBlocking {
        val r = Robolectric.buildService(BillNotificationListenerService::class.java).create().get().repository
        val now = System.currentTimeMillis()
        r.insertBill(BillEntity(amount = 30.0, type = "expense", category = "餐饮", counterparty = "美团", date = now, sourceType = "csv", sourcePlatform = "wechat"))
        r.insertBill(BillEntity(amount = 20.0, type = "expense", category = "交通", counterparty = "滴滴", date = now, sourceType = "csv", sourcePlatform = "alipay"))
        r.insertBill(BillEntity(amount = 100.0, type = "income", category = "工资", date = now, sourceType = "manual", sourcePlatform = "manual"))
        vm = MainViewModel(ApplicationProvider.getApplicationContext(), r)
    }

    // The screens are lazy lists: scroll until the row is composed.
    private fun waitText(text: String) =
        rule.waitUntil(10_000) { runCatching { rule.onNode(hasScrollAction()).performScrollToNode(hasText(text)) }.isSuccess }

    @Test fun statsShowsMonthTotals() {
        rule.setContent { StatsContent(vm, PaddingValues()) }
        listOf("餐饮", "交通", "wechat", "美团（1笔）", "滴滴（1笔）").forEach { waitText(it) }
    }

    @Test fun analysisTrendAndBudgets() {
        val (y, m) = DateUtils.getCurrentYearMonth()
        rule.setContent { AnalysisScreen(vm, PaddingValues()) }
        waitText("支出 ¥50.00")
        waitText("收入 ¥100.00")

        // Range: the last six months by default; moving the start back a month adds that month's row.
        val fmt = java.time.format.DateTimeFormatter.ofPattern("yyyy/MM")
        val now = java.time.YearMonth.of(y, m)
        rule.onNodeWithText(now.minusMonths(5).format(fmt) + " - " + now.format(fmt)).performClick()
        rule.onNodeWithContentDescription("开始上一月").performClick()
        rule.onNodeWithText("确定").performClick()
        waitText(now.minusMonths(6).format(fmt) + " - " + now.format(fmt))
        waitText(now.minusMonths(6).format(fmt))

        rule.onNodeWithText("添加预算").performClick()
        rule.onNodeWithText("金额").performTextInput("abc")
        rule.onNodeWithText("保存").performClick()
        rule.waitForIdle()
        assertEquals(0, runBlocking { vm.getBudgets(y, m).first().size })

        rule.onNodeWithText("abc").performTextReplacement("100")
        rule.onNodeWithText("保存").performClick()
        waitText("¥50.00 / ¥100.00（50%）")

        rule.onNodeWithText("添加预算").performClick()
        rule.onNodeWithText("金额").performTextInput("60")
        rule.onNodeWithText("分类（留空为总预算）").performTextInput("餐饮")
        rule.onNodeWithText("保存").performClick()
        waitText("¥30.00 / ¥60.00（50%）")

        waitText("总预算")
        rule.onNodeWithContentDescription("删除总预算").performClick()
        rule.waitUntil(10_000) { rule.onAllNodesWithText("总预算").fetchSemanticsNodes().isEmpty() }
        assertEquals(listOf("餐饮"), runBlocking { vm.getBudgets(y, m).first().map { it.category } })
    }
}
