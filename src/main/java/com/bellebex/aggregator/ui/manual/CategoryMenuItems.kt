/*
 * Builds one dropdown entry per name in curCats, and clicking an entry stores it in category and
 * closes the menu via SelectCategoryAction.
 */
package com.bellebex.aggregator.ui.manual

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

private class CategoryMenuItems(
    private val curCats: List<String>,
    private val category: MutableState<String>,
    private val catExpanded: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        curCats.forEach { cat ->
            DropdownMenuItem(
                text = { CategoryItemText(cat)() },
                onClick = remember(cat) { SelectCategoryAction(cat, category, catExpanded) }
            )
        }
    }
}
