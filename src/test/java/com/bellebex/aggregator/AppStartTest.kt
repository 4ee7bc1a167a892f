package com.bellebex.aggregator

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import com.bellebex.aggregator.data.db.PresetData
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The app starts on the Home tab with its bottom bar, and the view model seeds categories and SMS rules. */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    @Test fun startShowsHomeAndSeedsTables() {
        rule.waitForText("待分类 0 条")
        rule.waitForText("记一笔")
        listOf("记账", "分析", "统计", "活动", "我的").forEach {
            rule.onNode(hasText(it) and isSelectable()).assertExists()
        }
        val repo = rule.repo()
        rule.waitFor { runBlocking { repo.getAllSmsRulesOnce().size == 5 } }
        val seeded = runBlocking { repo.getAllSmsRulesOnce() }
        assertEquals(setOf("招商银行快捷支付", "工商银行消费", "建设银行消费", "建设银行入账", "农业银行第三方支付"),
            seeded.map { it.name }.toSet())
        val cats = runBlocking { repo.getAllCategoriesOnce() }
        assertEquals(PresetData.expenseCategories.toSet(), cats.filter { it.type == "expense" }.map { it.name }.toSet())
        assertEquals(PresetData.incomeCategories.toSet(), cats.filter { it.type == "income" }.map { it.name }.toSet())
        assertEquals(22, cats.size)
    }
}
