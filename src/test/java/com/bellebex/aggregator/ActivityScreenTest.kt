package com.bellebex.aggregator

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import java.time.YearMonth
import java.time.format.DateTimeFormatter
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The 活动 tab adds, edits and deletes activities; each card sums the bills dated inside its days. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h800dp")
class ActivityScreenTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()
    // The picker counts UTC days; a zone ahead of UTC checks they map back to the local day.
    private val zone = TimeZone.getDefault().also { TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai")) }
    @After fun restoreZone() = TimeZone.setDefault(zone)

    private val prev = YearMonth.now().minusMonths(1)

    /** Picks a day of the previous month in the date picker of the field [label], which opens on this month [back]. */
    private fun pick(label: String, day: Int, back: Boolean = true) {
        rule.onNodeWithContentDescription("选择$label").performClick()
        if (back) rule.onNodeWithContentDescription("Change to previous month").performClick()
        rule.onNodeWithText(prev.atDay(day).format(DateTimeFormatter.ofPattern("EEEE, MMMM d, yyyy", Locale.US))).performClick()
        rule.onNodeWithText("确定").performClick()
    }

    private fun add(name: String, startDay: Int, endDay: Int) {
        rule.onNodeWithContentDescription("新增活动").performClick()
        rule.onNodeWithText("活动名称").performTextInput(name)
        rule.onNodeWithText("活动类型").performTextInput("旅行")
        pick("开始日期", startDay)
        pick("结束日期", endDay)
        rule.onNodeWithText("保存").performClick()
    }

    private fun activities() = runBlocking { rule.repo().getAllActivitiesOnce() }.map { it.name }

    @Test fun addEditDeleteActivitiesSummingTheirBills() {
        rule.waitForText("记一笔")
        runBlocking {
            listOf(
                bill(prev, 3, 45.0, "expense", "交通", "滴滴", "alipay"), bill(prev, 12, 80.0, "expense", "住宿", "", "alipay"),
                bill(prev, 15, 20.5, "expense", "餐饮", "面馆", "wechat"), bill(prev, 15, 3.0, "income", "红包", "", "wechat"),
                bill(prev, 25, 99.0, "expense", "购物", "京东", "wechat").copy(note = "海边"),
                bill(YearMonth.now(), 1, 7.0, "expense", "餐饮", "面馆", "wechat"),
            ).forEach { rule.repo().insertBill(it) }
        }
        rule.openTab("活动")
        add("海边", 10, 20)
        rule.waitForText("收入 ¥3.00　支出 ¥100.50　净支出 ¥97.50　共 3 笔")
        rule.onNodeWithText("旅行　${prev.atDay(10)} ~ ${prev.atDay(20)}").assertExists()
        rule.onNodeWithText("分类支出：住宿 ¥80.00、餐饮 ¥20.50").assertExists()
        rule.onNodeWithText("商户支出：未知商户 ¥80.00、面馆 ¥20.50").assertExists()

        // An end before the start saves nothing and says why; a start moved before it saves.
        rule.onNodeWithContentDescription("新增活动").performClick()
        rule.onNodeWithText("活动名称").performTextInput("出差")
        rule.onNodeWithText("活动类型").performTextInput("工作")
        pick("结束日期", 5)
        rule.onNodeWithText("保存").performClick()
        rule.onNodeWithText("结束日期不能早于开始日期").assertExists()
        assertEquals(listOf("海边"), activities())
        pick("开始日期", 1)
        rule.onNodeWithText("保存").performClick()
        rule.waitForText("收入 ¥0.00　支出 ¥45.00　净支出 ¥45.00　共 1 笔")
        assertEquals(listOf("出差", "海边"), activities())   // by start date

        // Renamed and moved to days 22-25, 海边 holds the 京东 bill alone, whose note follows the new name.
        rule.onAllNodesWithContentDescription("编辑")[1].performClick()
        rule.onNode(hasText("海边") and hasSetTextAction()).performTextReplacement("海岛")
        pick("开始日期", 22, back = false)
        rule.onNode(hasText("结束日期") and hasText("${prev.atDay(22)}")).assertExists()   // the end follows the start
        pick("结束日期", 25, back = false)
        rule.onNodeWithText("保存").performClick()
        rule.waitForText("收入 ¥0.00　支出 ¥99.00　净支出 ¥99.00　共 1 笔")
        assertEquals(listOf("出差", "海岛"), activities())
        rule.waitFor { runBlocking { rule.repo().getAllBillsOnce() }.single { it.amount == 99.0 }.note == "海岛" }

        rule.onAllNodesWithContentDescription("删除")[0].performClick()
        rule.onNodeWithText("删除").performClick()
        rule.waitFor { rule.onAllNodes(hasText("出差")).fetchSemanticsNodes().isEmpty() }
        assertEquals(listOf("海岛"), activities())
    }
}
