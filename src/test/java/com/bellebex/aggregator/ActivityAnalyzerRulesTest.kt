package com.bellebex.aggregator

import com.bellebex.aggregator.data.db.entity.BillEntity
import com.bellebex.aggregator.util.ActivityAnalyzer
import org.junit.Assert.assertEquals
import org.junit.Test

/** The sums of an activity card: exact cents, placeholders for blanks, net spending below zero. */
class ActivityAnalyzerRulesTest {
    private fun b(amount: Double, type: String, category: String = "", counterparty: String = "") =
        BillEntity(amount = amount, type = type, category = category, counterparty = counterparty, date = 1L, sourceType = "manual", sourcePlatform = "manual")

    @Test fun sumsAddCentsExactlyAndNameBlankGroups() {
        val s = ActivityAnalyzer.summarize(listOf(
            b(0.1, "expense", "餐饮"), b(0.2, "expense", "餐饮", "面馆"), b(0.25, "expense"), b(5.0, "income"), b(9.0, "transfer"),
        ))
        assertEquals(listOf(5.0, 0.55, -4.45), listOf(s.income, s.expense, s.netExpense))
        assertEquals(5, s.billCount)   // every bill counts, whatever its type
        assertEquals(listOf("餐饮" to 0.3, "未分类" to 0.25), s.categoryExpense)
        assertEquals(listOf("未知商户" to 0.35, "面馆" to 0.2), s.merchantExpense)
        assertEquals(listOf(0.0, 0.0, 0.0), ActivityAnalyzer.summarize(emptyList()).let { listOf(it.income, it.expense, it.netExpense) })
    }
}
