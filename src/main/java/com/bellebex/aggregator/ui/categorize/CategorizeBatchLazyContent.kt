/*
 * Supplies the body of a lazy list with one categorize card per bill, and is itself a function on
 * LazyListScope, so it can stand in for a list content lambda. Each call reads the bills state,
 * adds items keyed by categorizeBatchKeyOf and gives each card an action built from the view model
 * and its bill.
 */
package com.bellebex.aggregator.ui.categorize

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.State
import com.bellebex.aggregator.data.db.entity.BillEntity
import com.bellebex.aggregator.ui.MainViewModel

internal class CategorizeBatchLazyContent(
    private val bills: State<List<BillEntity>>,
    private val expenseCategories: List<String>,
    private val incomeCategories: List<String>,
    private val vm: MainViewModel,
) : (LazyListScope) -> Unit {
    override fun invoke(lazyListScope: LazyListScope) {
        // The key and item lambdas both index this one captured list, so they always see the same
        // bills in the same order.
        val list = bills.value
        lazyListScope.items(
            count = list.size,
            key = { index -> categorizeBatchKeyOf(list[index]) },
            itemContent = { index ->
                val bill = list[index]
                BillCategorizeCard(bill, expenseCategories, incomeCategories, billCategorizeAction(vm, bill))
            },
        )
    }
}
