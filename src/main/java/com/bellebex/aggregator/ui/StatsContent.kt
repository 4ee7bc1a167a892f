/*
 * The stats screen follows the month shown on the home screen through homeState. For that month it
 * loads four aggregates from the view model: totals, expense by category, totals by platform and
 * top merchants. The results live in local remembered state that a LaunchedEffect refills. The
 * list shows each section, with a placeholder line when it is empty.
 */
package com.bellebex.aggregator.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.bellebex.aggregator.data.db.dao.CategoryStat
import com.bellebex.aggregator.data.db.dao.MerchantStat
import com.bellebex.aggregator.data.db.dao.MonthlySummary
import com.bellebex.aggregator.data.db.dao.PlatformStat
import com.bellebex.aggregator.util.DateUtils

/**
 * 统计页：首页所显示月份的收支汇总、支出分类、渠道与 Top 商户。
 */
@Composable
fun StatsContent(vm: MainViewModel, padding: PaddingValues) {
    val state by vm.homeState.collectAsState()
    // Holds MonthlySummary() defaults until the first load finishes.
    var summary by remember { mutableStateOf(MonthlySummary()) }
    var categoryStats by remember { mutableStateOf<List<CategoryStat>>(emptyList()) }
    var platformStats by remember { mutableStateOf<List<PlatformStat>>(emptyList()) }
    var topMerchants by remember { mutableStateOf<List<MerchantStat>>(emptyList()) }

    // Reloaded whenever the shown month or its bills change; month 0 means homeState has not loaded.
    LaunchedEffect(state.year, state.month, state.bills) {
        // A change of year, month or bills restarts the effect and cancels any load still running.
        if (state.year <= 0 || state.month <= 0) return@LaunchedEffect
        // All four queries get the same start and end, so every section covers the same span.
        val (start, end) = DateUtils.getMonthRange(state.year, state.month)
        // The queries run one after another in this coroutine, and each result is assigned as soon
        // as it returns, so sections can fill in at different moments.
        summary = vm.getMonthSummary(start, end)
        // Only expense categories are listed; income is not broken down.
        categoryStats = vm.getCategoryStats("expense", start, end)
        platformStats = vm.getPlatformStats(start, end)
        topMerchants = vm.getTopMerchants(start, end)
    }

    LazyColumn(
        modifier = Modifier.fillMaxSize().padding(padding),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        item {
            Text("${state.year}年${state.month}月", style = MaterialTheme.typography.titleLarge)
        }
        item { StatsRow("收入", summary.income) }
        item { StatsRow("支出", summary.expense) }
        // The balance is computed here: income 3000 and expense 1800 show 1200, and it goes
        // negative when expense is larger.
        item { StatsRow("结余", summary.income - summary.expense) }

        item { Text("支出分类", style = MaterialTheme.typography.titleMedium) }
        // With no rows, one 暂无数据 line keeps the header from standing alone; items over an empty
        // list adds nothing.
        if (categoryStats.isEmpty()) item { Text("暂无数据") }
        items(categoryStats) { StatsRow(it.category, it.total) }

        item { Text("渠道", style = MaterialTheme.typography.titleMedium) }
        if (platformStats.isEmpty()) item { Text("暂无数据") }
        items(platformStats) { StatsRow(it.source_platform, it.total) }

        item { Text("Top 商户", style = MaterialTheme.typography.titleMedium) }
        if (topMerchants.isEmpty()) item { Text("暂无数据") }
        // The merchant label includes the bill count, so a counterparty with 3 bills shows （3笔）.
        items(topMerchants) { StatsRow("${it.counterparty}（${it.count}笔）", it.total) }
    }
}

/**
 * The label is on the left and the amount on the right, with two decimals in the default locale.
 */
@Composable
private fun StatsRow(label: String, total: Double) {
    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
        Text(label)
        Text("¥" + "%.2f".format(total))
    }
}
