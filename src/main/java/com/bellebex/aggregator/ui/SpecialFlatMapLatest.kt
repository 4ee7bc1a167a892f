package com.bellebex.aggregator.ui

import com.bellebex.aggregator.data.db.entity.BillEntity
import com.bellebex.aggregator.util.DateUtils
import java.util.Calendar
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

suspend fun specialFlatMapLatest(collector: FlowCollector<Any?>, date: Pair<Int, Int>, model: MainViewModel) {
            val year = date.first
            val month = date.second
            val (start, end) = DateUtils.getMonthRange(year, month)
            val allBillsFlow: Flow<List<BillEntity>> = model.repo.getAllBills()
            collector.emitAll(
                allBillsFlow.map { allBills ->
                    val monthStats = model.repo.getMonthStats(start, end).first()
                    val catStats = model.repo.getCategoryStats(start, end).first()
                    val accStats = model.repo.getAccountStatsAll().first()
                    val monthBills = allBills.filter {
                        val cal = Calendar.getInstance().apply { timeInMillis = it.datetime }
                        // Calendar.MONTH is zero-based and uses the default time zone, so MONTH 0
                        // matches month 1.
                        cal.get(Calendar.YEAR) == year && cal.get(Calendar.MONTH) + 1 == month
                    }
                    // 一次分析出所有统计数据
                    val analysis = com.bellebex.aggregator.data.StatsAnalyzer.analyzeAll(monthBills, accStats)
                    HomeSnapshot(
                        bills = allBills,
                        expense = monthStats.totalExpense,
                        income = monthStats.totalIncome,
                        categoryStats = catStats,
                        accountStats = accStats,
                        year = year,
                        month = month,
                        totalBills = monthBills.size,
                        balanceData = analysis.first,
                        trendData = analysis.second,
                        budgetData = analysis.third
                    )
                }
            )
}
