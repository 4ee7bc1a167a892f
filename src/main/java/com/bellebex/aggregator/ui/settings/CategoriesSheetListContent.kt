/*
 * Fills a lazy list with a category sheet in a fixed order: a header row with an add button, one
 * item per expense category, a second header item, and then one item per income category. The
 * class is itself the content lambda, so it is invoked with the LazyListScope to add these items.
 * The editCat, addType and showAdd state holders go to each row and header builder, so all of them
 * read and write the same shared state.
 */
package com.bellebex.aggregator.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.bellebex.aggregator.data.db.entity.CategoryEntity
import com.bellebex.aggregator.ui.MainViewModel

internal class CategoriesSheetListContent(
    private val expCats: List<CategoryEntity>,
    private val incCats: List<CategoryEntity>,
    private val vm: MainViewModel,
    private val editCat: MutableState<CategoryEntity?>,
    private val addType: MutableState<String>,
    private val showAdd: MutableState<Boolean>,
) : (LazyListScope) -> Unit {
    override fun invoke(scope: LazyListScope) {
        // A null key makes the list identify this item and the ones after it by their position.
        scope.item(key = null, contentType = null) {
            Row(Modifier.fillMaxWidth(), Arrangement.SpaceBetween, Alignment.CenterVertically) {
                Text("支出分类", style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.primary)
                // remember keeps one click handler across recompositions, and because the handler
                // holds the state objects rather than their values, it still writes the current
                // state.
                TextButton(remember { AddExpenseClick(addType, showAdd) }) { Text("+", style = MaterialTheme.typography.labelSmall) }
            }
        }
        val expenseItemContent = ExpenseItemContent(expCats, vm, editCat)
        // The count is expCats.size, so an empty list adds no rows while both headers stay in
        // place.
        scope.items(
            expCats.size,
            key = null,
            // Default content type provider, applied per index by ExpenseItemContentTypeAt.
            contentType = ExpenseItemContentTypeAt(DefaultItemContentType, expCats),
            itemContent = { index -> expenseItemContent(this, index) },
        )
        val addTypeRow = IncomeHeaderItem(addType, showAdd)
        scope.item(
            key = null,
            contentType = null,
            content = { addTypeRow(this) },
        )
        val incomeItemContent = IncomeItemContent(incCats, vm, editCat)
        scope.items(
            incCats.size,
            key = null,
            contentType = IncomeItemContentTypeAt(DefaultItemContentType, incCats),
            itemContent = { index -> incomeItemContent(this, index) },
        )
    }
}
