package com.bellebex.aggregator

import android.app.Application
import android.content.ComponentName
import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import com.bellebex.aggregator.data.db.entity.BillEntity
import com.bellebex.aggregator.notification.BillNotificationListenerService
import com.bellebex.aggregator.ui.ActivityContent
import com.bellebex.aggregator.ui.MainViewModel
import com.bellebex.aggregator.ui.activity.formatActivityDate
import java.util.TimeZone
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.rules.TestRule
import org.junit.runner.RunWith
import org.junit.runners.model.Statement
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The 活动 screen over the real repository: add (a blank name is refused), the card's sums, the date picker, edit, delete. */
@RunWith(RobolectricTestRunner::class)
class ActivityContentTest {
    private val compose = createAndroidComposeRule<ComponentActivity>()

    // The app's manifest has no ComponentActivity; register it before the rule launches it.
    @get:Rule val rules: RuleChain = RuleChain.outerRule(TestRule { base, _ ->
        object : Statement() {
            override fun evaluate() {
                val app = ApplicationProvider.getApplicationContext<Application>()
                shadowOf(app.packageManager).addActivityIfNotPresent(ComponentName(app, ComponentActivity::class.java))
                base.evaluate()
            }
        }
    }).around(compose)

    private fun waitFor(text: String, present: Boolean = true) =
        compose.waitUntil(10_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() == present }

    @Test fun addEditDeleteAndSums() {
        val oldZone = TimeZone.getDefault()
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"))   // the picker's UTC days must map back to local days
        try {
            val repo = Robolectric.buildService(BillNotificationListenerService::class.java).create().get().repository
            val vm = MainViewModel(ApplicationProvider.getApplicationContext(), repo)
            val now = System.currentTimeMillis()
            runBlocking {
                repo.insertBill(BillEntity(amount = 12.5, type = "expense", category = "餐饮", counterparty = "面馆", date = now, sourceType = "manual", sourcePlatform = "manual"))
                repo.insertBill(BillEntity(amount = 3.0, type = "income", category = "红包", date = now, sourceType = "manual", sourcePlatform = "manual"))
                repo.insertBill(BillEntity(amount = 99.0, type = "expense", category = "购物", date = now - 10 * 86_400_000L, sourceType = "manual", sourcePlatform = "manual"))
            }
            compose.setContent { ActivityContent(vm, PaddingValues()) }

            compose.onNodeWithContentDescription("新增活动").performClick()
            compose.onNodeWithText("保存").performClick()
            compose.onNodeWithText("活动名称不能为空").assertExists()
            compose.onNodeWithText("活动名称").performTextInput("周末出游")
            compose.onNodeWithText("活动类型").performTextInput("旅行")
            // Confirming the picker's preselected day keeps today.
            val today = formatActivityDate(now)
            compose.onNodeWithContentDescription("选择开始日期").performClick()
            compose.onNodeWithText("确定").performClick()
            compose.onNode(hasText("开始日期")).assert(hasText(today))
            compose.onNodeWithText("保存").performClick()
            waitFor("周末出游")
            compose.onNodeWithText("旅行　$today ~ $today").assertExists()
            waitFor("收入 ¥3.00　支出 ¥12.50　净支出 ¥9.50　共 2 笔")
            compose.onNodeWithText("分类支出：餐饮 ¥12.50").assertExists()
            compose.onNodeWithText("商户支出：面馆 ¥12.50").assertExists()

            compose.onNodeWithContentDescription("编辑").performClick()
            compose.onNode(hasText("周末出游") and hasSetTextAction()).performTextReplacement("周末骑行")
            compose.onNodeWithText("保存").performClick()
            waitFor("周末骑行")
            assertEquals(listOf("周末骑行"), runBlocking { repo.getAllActivitiesOnce() }.map { it.name })

            compose.onNodeWithContentDescription("删除").performClick()
            compose.onNodeWithText("删除").performClick()
            waitFor("周末骑行", present = false)
            assertEquals(0, runBlocking { repo.getAllActivitiesOnce() }.size)
        } finally {
            TimeZone.setDefault(oldZone)
        }
    }
}
