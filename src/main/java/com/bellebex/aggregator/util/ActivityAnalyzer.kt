/*
 * Totals a list of bills into an ActivityExpenseSummary: income and expense sums, net expense,
 * bill count, and expense totals per category and per counterparty, largest first, all rounded to
 * cents half-up via BigDecimal.
 */
package com.bellebex.aggregator.util

import com.bellebex.aggregator.data.db.entity.BillEntity
import java.math.BigDecimal
import java.math.RoundingMode

object ActivityAnalyzer {

    fun summarize(bills: List<BillEntity>): ActivityExpenseSummary {
        // Only the exact type strings "income" and "expense" are summed; bills of any other type
        // still count toward billCount.
        val income = bills.filter { it.type == "income" }.map { it.amount }.sumMoney()
        val expense = bills.filter { it.type == "expense" }.map { it.amount }.sumMoney()
        val expenseBills = bills.filter { it.type == "expense" }

        // Blank categories share one fallback label, and the stable sort keeps first-seen order
        // for equal totals.
        val categoryExpense = expenseBills
            .groupBy { it.category.ifBlank { "未分类" } }
            .mapValues { (_, group) -> group.map { it.amount }.sumMoney() }
            .toList()
            .sortedByDescending { it.second }

        val merchantExpense = expenseBills
            .groupBy { it.counterparty.ifBlank { "未知商户" } }
            .mapValues { (_, group) -> group.map { it.amount }.sumMoney() }
            .toList()
            .sortedByDescending { it.second }

        return ActivityExpenseSummary(
            income = income,
            expense = expense,
            netExpense = (expense - income).roundToCents(),
            billCount = bills.size,
            categoryExpense = categoryExpense,
            merchantExpense = merchantExpense
        )
    }

    private fun List<Double>.sumMoney(): Double {
        var sum = BigDecimal.ZERO
        for (value in this) sum = sum.add(BigDecimal.valueOf(value))
        return sum.setScale(2, RoundingMode.HALF_UP).toDouble()
    }

    private fun Double.roundToCents(): Double {
        return BigDecimal.valueOf(this).setScale(2, RoundingMode.HALF_UP).toDouble()
    }
}
