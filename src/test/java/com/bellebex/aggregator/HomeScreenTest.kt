/*
 * Drives the app from MainActivity under Robolectric and checks the Home screen against both the
 * text on screen and the stored rows. Each test first seeds the repository with bills, budgets or
 * auto rules, then works the month view, the manual bill dialog or the uncategorized-bill sheet.
 * Small helpers build import-style bills dated in mid-month, click nodes by text or by content
 * description, and read every bill back synchronously. The seeded dates are keyed to the current
 * month, so the totals on screen depend on the day the test runs. Tests wait for text before they
 * assert, because the screen fills from the database asynchronously.
 */
package com.bellebex.aggregator

import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import com.bellebex.aggregator.data.db.entity.AutoRuleEntity
import com.bellebex.aggregator.data.db.entity.BillEntity
import com.bellebex.aggregator.data.db.entity.BudgetEntity
import com.bellebex.aggregator.ui.home.MonthDecrementAction
import com.bellebex.aggregator.ui.home.YearDecrementAction
import com.bellebex.aggregator.util.DateUtils
import java.util.Calendar
import java.util.Locale
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** From the app's start: the month view, manual add/edit/delete, batch categorize. */
@RunWith(RobolectricTestRunner::class)
class HomeScreenTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    /**
     * The category defaults to 待分类, so a bill built without one counts toward the uncategorized
     * total on Home.
     */
    private fun bill(amount: Double, type: String, who: String, date: Long, category: String = "待分类") =
        BillEntity(amount = amount, type = type, category = category, counterparty = who, date = date, sourceType = "import", sourcePlatform = "wechat")
    /**
     * Returns the 15th of month m at 12:00 in the default time zone, which lies well inside the
     * month. Calendar months are 0-based, hence m - 1. clear() drops the current time's seconds
     * and milliseconds; for example, at(2024, 3) is 2024-03-15 12:00:00.000.
     */
    private fun at(y: Int, m: Int) = Calendar.getInstance().apply { clear(); set(y, m - 1, 15, 12, 0) }.timeInMillis
    private fun click(text: String) = rule.onNodeWithText(text).performClick()
    private fun tap(description: String) = rule.onNodeWithContentDescription(description).performClick()
    /**
     * Blocks on the repository so that assertions compare stored rows, not only what the UI shows.
     */
    private fun bills() = runBlocking { rule.repo().getAllBillsOnce() }

    @Test fun monthViewFollowsArrowsAndPicker() {
        val (y, m) = DateUtils.getCurrentYearMonth()
        // The previous month wraps the year: for m = 1 it is December of y - 1, and otherwise it
        // is m - 1 of the same year.
        val (py, pm) = if (m == 1) y - 1 to 12 else y to m - 1
        runBlocking {
            val repo = rule.repo()
            // The only budget belongs to the previous month, so the current month must show no 预算
            // line at all.
            repo.upsertBudget(BudgetEntity(year = py, month = pm, limitAmount = 200.0))
            // The 地铁 bill sits on the first instant of January last year, and the 年货 bill on the
            // second value of December two years back's range; the picker steps below expect each
            // to count only in its own month.
            listOf(bill(25.5, "expense", "美团外卖", at(y, m)), bill(100.0, "income", "公司", at(y, m), "工资"),
                bill(40.0, "expense", "超市", at(py, pm), "购物"), bill(12.0, "expense", "地铁", DateUtils.getMonthRange(y - 1, 1).first, "交通"),
                bill(30.0, "expense", "年货", DateUtils.getMonthRange(y - 2, 12).second))
                .forEach { repo.insertBill(it) }
        }
        // Only the current month's 25.50 expense is counted; the 100.00 income is the 工资 bill of
        // the same month.
        rule.waitForText("支出 ¥25.50")
        rule.onNodeWithText("收入 ¥100.00").assertExists()
        // The two 待分类 bills are 美团外卖, from this month, and 年货, from two years back.
        rule.onNodeWithText("待分类 2 条").assertExists()   // counted over all months
        rule.onNodeWithText("预算", substring = true).assertDoesNotExist()

        tap("上个月")
        rule.waitForText("${py}年${pm}月")
        rule.waitForText("支出 ¥40.00")
        rule.onNodeWithText("收入 ¥0.00").assertExists()
        // 40.00 spent against a 200.00 limit is 20%.
        rule.onNodeWithText("预算 ¥200.00，已用 20%").assertExists()
        rule.onNodeWithText("超市").assertExists()
        rule.onNodeWithText("美团外卖").assertDoesNotExist()
        tap("下个月")
        rule.waitForText("支出 ¥25.50")

        // The picker: at most one year ahead; December two years back, one month on is January of last year.
        click("${y}年${m}月")
        // Three presses from year y must stop at y + 1.
        repeat(3) { tap("下一年") }
        rule.onNodeWithText("${y + 1}年").assertExists()
        // Three presses back from y + 1 land on y - 2, so its December cell can be picked.
        repeat(3) { tap("上一年") }
        click("${y - 2}/12")
        // One month on from December of y - 2 rolls the year over to January of y - 1.
        tap("下一月")
        click("确定")
        rule.waitForText("${y - 1}年1月")
        rule.waitForText("支出 ¥12.00")                // the month's first ms is in, the last ms before it is not
        rule.onNodeWithText("地铁").assertExists()
        // One month back from January of y - 1 must show December two years back, holding only the
        // 30.00 年货 bill.
        tap("上个月")
        rule.waitForText("${y - 2}年12月")
        rule.waitForText("支出 ¥30.00")
    }

    /**
     * Calls the picker's step actions directly on state holders, without any UI. The year step
     * leaves 2000 unchanged. The month step from January still moves the state to December of
     * 1999, below the year step's floor.
     */
    @Test fun pickerYearStopsAt2000AndMonthWrapsBack() {
        val year = mutableStateOf(2000)
        val month = mutableStateOf(1)
        YearDecrementAction(year)()
        assertEquals(2000, year.value)
        MonthDecrementAction(month, year)()
        assertEquals(1999 to 12, year.value to month.value)
    }

    @Test fun manualBillAddEditDelete() {
        rule.waitForText("记一笔")
        // The enabled rule is stored before the dialog opens, so the test can check that it
        // categorizes a bill added by hand.
        runBlocking { rule.repo().upsertAutoRule(AutoRuleEntity(name = "便利", conditionField = "counterparty", conditionOp = "contains", conditionValue = "便利", targetCategory = "购物")) }
        click("记一笔")
        val amount = rule.onNode(hasText("金额") and hasSetTextAction())
        // A blank, zero or non-numeric amount each shows the same message, and the dialog stays
        // open for the next try.
        for (bad in listOf("", "0", "abc")) {
            amount.performTextReplacement(bad)
            click("保存")
            rule.onNodeWithText("请输入有效金额").assertExists()
        }
        amount.performTextReplacement("12.5")
        rule.onNode(hasText("交易对象") and hasSetTextAction()).performTextReplacement("便利店")
        click("保存")
        rule.waitForText("支出 ¥12.50")

        click("记一笔")
        // Switches the new bill to income; its counterparty is left blank.
        click("收入")
        rule.onNode(hasText("金额") and hasSetTextAction()).performTextReplacement("300")
        rule.onNode(hasText("分类") and hasSetTextAction()).performTextReplacement("报销")
        click("保存")
        rule.waitForText("收入 ¥300.00")
        // The enabled auto rule categorizes the new manual bill; a blank counterparty is 手动记录.
        assertEquals(setOf("expense 12.5 购物 便利店", "income 300.0 报销 手动记录"),
            bills().map { "${it.type} ${it.amount} ${it.category} ${it.counterparty}" }.toSet())

        // Keeps the default locale so that it can be put back after the German-locale save.
        val locale = Locale.getDefault()
        Locale.setDefault(Locale.GERMANY)                // a comma decimal locale: the amount shown for editing saves unchanged
        click("便利店")
        click("编辑")
        click("保存")
        // Waits for the 编辑账单 dialog to close, which shows that the save was accepted.
        rule.waitFor { rule.onAllNodesWithText("编辑账单").fetchSemanticsNodes().isEmpty() }
        Locale.setDefault(locale)
        // An exact 0.0 delta: the amount must survive the locale round trip as exactly 12.5.
        assertEquals(12.5, bills().single { it.type == "expense" }.amount, 0.0)
        click("便利店")
        click("编辑")
        // The edit field shows the stored amount with two decimals, 12.50, and is found by that
        // text.
        rule.onNode(hasText("12.50") and hasSetTextAction()).performTextReplacement("20")
        click("保存")
        rule.waitForText("支出 ¥20.00")

        // 手动记录 is the income bill saved with a blank counterparty; deleting it brings the month's
        // income back to 0.00.
        click("手动记录")
        click("删除")
        rule.waitForText("收入 ¥0.00")
        assertEquals(listOf("expense 20.0 购物 便利店"), bills().map { "${it.type} ${it.amount} ${it.category} ${it.counterparty}" })
    }

    @Test fun categorizeBatchByHandAndByRules() {
        val now = System.currentTimeMillis()
        runBlocking {
            val repo = rule.repo()
            // All three bills are uncategorized: one income and two expenses, each 1000 ms apart.
            listOf(bill(50.0, "income", "张三", now), bill(18.0, "expense", "滴滴出行", now - 1000), bill(25.5, "expense", "美团外卖", now - 2000))
                .forEach { repo.insertBill(it) }
            val r = AutoRuleEntity(name = "滴滴", conditionField = "counterparty", conditionOp = "contains", conditionValue = "滴滴", targetCategory = "交通")
            repo.upsertAutoRule(r)
            // A copy of the enabled rule that targets 美团 and is switched off, so applying rules
            // must pass it over.
            repo.upsertAutoRule(r.copy(name = "美团", conditionValue = "美团", targetCategory = "餐饮", enabled = false))
        }
        rule.waitForText("待分类 3 条")
        click("待分类 3 条")
        rule.waitForText("待分类（3）")
        rule.waitForText("红包")
        // Tapping a category chip assigns it to the bill, and the sheet's count drops from 3 to 2.
        click("红包")                                   // the income bill offers income categories
        rule.waitForText("待分类（2）")
        tap("返回")
        rule.waitForText("待分类 2 条")

        click("待分类 2 条")
        tap("应用规则")                                 // only the enabled rule applies
        // Only the 滴滴出行 bill matches the enabled rule, so the toast reports 1 bill.
        rule.waitFor { ShadowToast.getTextOfLatestToast() == "已自动分类 1 条账单" }
        rule.waitForText("待分类（1）")
        // The one bill left is 美团外卖, whose rule is disabled, so it is categorized by hand.
        click("餐饮")
        rule.waitForText("没有待分类的账单")
        click("返回首页")
        rule.waitForText("待分类 0 条")
        // Each counterparty ends with the category from its own path: 红包 from the chip, 交通 from
        // the rule and 餐饮 by hand.
        assertEquals(mapOf("张三" to "红包", "滴滴出行" to "交通", "美团外卖" to "餐饮"), bills().associate { it.counterparty to it.category })
    }
}
