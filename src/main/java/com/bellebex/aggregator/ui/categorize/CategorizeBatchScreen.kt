/*
 * Provides a full screen for categorizing bills in batch. It observes the view model's
 * uncategorized bills and all categories, and splits the category names by type. It then hands the
 * names to CategorizeBatchLazyContent, which builds the list. A bill drops out of the list once
 * the observed flow no longer contains it. The top-bar action asks the view model to apply its
 * auto rules to every uncategorized bill.
 */
package com.bellebex.aggregator.ui.categorize

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.bellebex.aggregator.ui.MainViewModel

/**
 * 批量分类「待分类」账单：点选分类后该账单即移出列表；右上角按已启用的自动规则一次性分类。
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CategorizeBatchScreen(vm: MainViewModel, onDone: () -> Unit) {
    // Kept as State rather than a delegate, because it is passed as is to
    // CategorizeBatchLazyContent, which reads it itself.
    val bills = vm.uncategorizedBills.collectAsState()
    val allCategories by vm.allCategories.collectAsState()
    // Recomputed on each recomposition; a category whose type is neither "expense" nor "income"
    // lands in neither list.
    val expenseCats = allCategories.filter { it.type == "expense" }.map { it.name }
    val incomeCats = allCategories.filter { it.type == "income" }.map { it.name }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("待分类（${bills.value.size}）") },
                navigationIcon = { IconButton(onClick = onDone) { ArrowBackIcon() } },
                actions = { IconButton(onClick = { vm.applyAutoRulesToUncategorized() }) { ApplyRulesIcon() } }
            )
        }
    ) { inner ->
        if (bills.value.isEmpty()) {
            // Empty state: a message and a button that leaves through onDone, the same as the back
            // icon.
            Column(
                Modifier.fillMaxSize().padding(inner),
                verticalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterVertically),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text("没有待分类的账单")
                Button(onClick = onDone) { BackToHomeLabel() }
            }
        } else {
            // The lazy list's content comes from CategorizeBatchLazyContent, built from the shared
            // bill state, both name lists and the view model.
            LazyColumn(
                Modifier.fillMaxSize().padding(inner),
                content = CategorizeBatchLazyContent(bills, expenseCats, incomeCats, vm)
            )
        }
    }
}
