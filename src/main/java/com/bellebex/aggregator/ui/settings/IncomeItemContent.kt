/*
 * Draws the income category at a list index and wires its click to put that category into editCat.
 */
package com.bellebex.aggregator.ui.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.bellebex.aggregator.data.db.entity.CategoryEntity
import com.bellebex.aggregator.ui.MainViewModel

class IncomeItemContent(
    private val items: List<CategoryEntity>,
    private val vm: MainViewModel,
    private val editCat: MutableState<CategoryEntity?>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index]
        // Because remember is keyed on item, the callback is reused across recompositions and
        // rebuilt only when the category at this index changes.
        CategoryItem(item, vm, remember(item) { EditIncomeCategoryClick(item, editCat) })
    }
}
