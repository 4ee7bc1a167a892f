/*
 * Seeds five bills before each test and reads the 统计 and 分析 tabs from MainActivity on a taller
 * screen. Four bills fall in the current month across wechat and alipay, and one falls in the
 * previous month. line scrolls the tab's lazy list until a row is present, then returns that row's
 * texts. The stats test checks totals by category, platform and merchant for the month shown on
 * Home. The analysis test checks the monthly rows, adding, replacing and deleting budgets, and the
 * range picker.
 */
package com.bellebex.aggregator

import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import java.time.YearMonth
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The 统计 and 分析 tabs over bills of two months and two platforms. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h800dp")
class StatsAnalysisScreenTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()
    /**
     * Both months are fixed when the test instance is built, so the data and the expected labels
     * agree.
     */
    private val now = YearMonth.now()
    private val prev = now.minusMonths(1)

    /**
     * Waits for Home to show before inserting, so the bills go into the repository the running app
     * uses.
     */
    @Before fun bills() = runBlocking {
        rule.waitForText("记一笔")
        listOf(
            bill(now, 1, 30.0, "expense", "餐饮", "美团", "wechat"), bill(now, 2, 12.5, "expense", "餐饮", "美团", "wechat"),
            bill(now, 1, 20.0, "expense", "交通", "滴滴", "alipay"), bill(now, 3, 100.0, "income", "工资", "公司", "alipay"),
            bill(prev, 5, 99.0, "expense", "购物", "京东", "wechat"),
        ).forEach { rule.repo().insertBill(it) }
    }

    // The tabs are lazy lists: scroll the row into view, then read its line.
    private fun line(label: String): List<String> {
        // Scrolling fails until the row exists, so it is retried for up to 10 s.
        rule.waitUntil(10_000) { runCatching { rule.onNode(hasScrollAction()).performScrollToNode(hasText(label)) }.isSuccess }
        return rule.line(label)
    }

    @Test fun statsSumTheShownMonthByCategoryPlatformAndMerchant() {
        rule.openTab("统计")
        // 30.00 + 12.50 = 42.50.
        assertEquals(listOf("美团（2笔）", "¥42.50"), line("美团（2笔）"))   // the last list loaded
        assertEquals(listOf("收入", "¥100.00"), line("收入"))
        // 30.00 + 12.50 + 20.00 = 62.50, and the balance is 100.00 - 62.50 = 37.50.
        assertEquals(listOf("支出", "¥62.50"), line("支出"))
        assertEquals(listOf("结余", "¥37.50"), line("结余"))
        assertEquals(listOf("餐饮", "¥42.50"), line("餐饮"))
        assertEquals(listOf("交通", "¥20.00"), line("交通"))
        // The platform total includes income: 20.00 + 100.00 = 120.00.
        assertEquals(listOf("alipay", "¥120.00"), line("alipay"))
        assertEquals(listOf("wechat", "¥42.50"), line("wechat"))
        assertEquals(listOf("公司（1笔）", "¥100.00"), line("公司（1笔）"))
        assertEquals(listOf("滴滴（1笔）", "¥20.00"), line("滴滴（1笔）"))

        // The month shown on Home is the month counted: the previous one holds only the 京东 bill.
        rule.openTab("记账")
        rule.onNodeWithContentDescription("上个月").performClick()
        rule.openTab("统计")
        assertEquals(listOf("京东（1笔）", "¥99.00"), line("京东（1笔）"))
        assertEquals(listOf("购物", "¥99.00"), line("购物"))
        assertEquals(listOf("wechat", "¥99.00"), line("wechat"))
        assertEquals(listOf("收入", "¥0.00"), line("收入"))
    }

    @Test fun analysisShowsMonthsOfTheRangeAndBudgetUse() {
        val fmt = java.time.format.DateTimeFormatter.ofPattern("yyyy/MM")
        rule.openTab("分析")
        rule.waitForText("支出 ¥62.50")
        assertEquals(listOf(now.format(fmt), "收入 ¥100.00", "支出 ¥62.50"), line(now.format(fmt)))
        assertEquals(listOf(prev.format(fmt), "收入 ¥0.00", "支出 ¥99.00"), line(prev.format(fmt)))

        // A non-numeric amount saves nothing and the dialog stays.
        rule.onNodeWithText("添加预算").performClick()
        rule.onNodeWithText("金额").performTextInput("abc")
        rule.onNodeWithText("保存").performClick()
        rule.waitForIdle()
        rule.onNodeWithText("abc").performTextReplacement("250")
        // The abc save stored nothing, and the same field is reused after its text is replaced.
        assertEquals(0, runBlocking { rule.repo().getAllBudgetsOnce().size })
        rule.onNodeWithText("保存").performClick()
        // 62.50 of 250 is 25%.
        rule.waitForText("（25%）")
        rule.onNodeWithText("添加预算").performClick()
        rule.onNodeWithText("金额").performTextInput("85")
        rule.onNodeWithText("分类（留空为总预算）").performTextInput("餐饮")
        rule.onNodeWithText("保存").performClick()
        // The 餐饮 spending of 42.50 against 85 is 50%.
        rule.waitForText("（50%）")
        // A blank category means the month's one global budget, which a second one replaces.
        rule.onNodeWithText("添加预算").performClick()
        rule.onNodeWithText("金额").performTextInput("50")
        rule.onNodeWithText("分类（留空为总预算）").performTextInput("  ")
        rule.onNodeWithText("保存").performClick()
        // 62.50 against 50 is 125%, and the 250 budget is gone.
        rule.waitForText("（125%）")
        assertEquals(listOf("总预算", "¥62.50 / ¥50.00（125%）"), line("总预算"))
        assertEquals(listOf("餐饮", "¥42.50 / ¥85.00（50%）"), line("餐饮"))
        // The global budget is stored with a null category.
        assertEquals(setOf(null to 50.0, "餐饮" to 85.0),
            runBlocking { rule.repo().getAllBudgetsOnce() }.map { it.category to it.limitAmount }.toSet())

        rule.onNodeWithContentDescription("删除总预算").performClick()
        rule.waitFor { rule.onAllNodes(hasText("总预算")).fetchSemanticsNodes().isEmpty() }
        assertEquals(listOf("餐饮"), runBlocking { rule.repo().getAllBudgetsOnce() }.map { it.category })
        rule.onNodeWithContentDescription("删除餐饮").performClick()
        rule.waitForText("本月还没有预算")
        assertEquals(0, runBlocking { rule.repo().getAllBudgetsOnce().size })

        // The range narrowed to the previous month alone shows its row only.
        rule.onNode(hasScrollAction()).performScrollToNode(hasText(" - ", substring = true))
        rule.onNodeWithText(" - ", substring = true).performClick()
        // After five forward steps of the start month, one step back of the end pulls the start
        // back with it; the dates below expect both to land on the previous month.
        repeat(5) { rule.onNodeWithContentDescription("开始下一月").performClick() }
        rule.onNodeWithContentDescription("结束上一月").performClick()   // the start follows the end back
        rule.onNodeWithText("确定").performClick()
        rule.waitForText("${prev.format(fmt)} - ${prev.format(fmt)}")
        assertEquals(listOf(prev.format(fmt), "收入 ¥0.00", "支出 ¥99.00"), line(prev.format(fmt)))
        // The current month's row must be gone from the narrowed range.
        assertEquals(0, rule.onAllNodes(hasText(now.format(fmt))).fetchSemanticsNodes().size)
    }
}
