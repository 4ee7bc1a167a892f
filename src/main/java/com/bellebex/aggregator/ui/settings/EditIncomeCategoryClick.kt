/*
 * Click callback bound to one category at construction; each call stores that category in the
 * shared, nullable editCat state.
 */
package com.bellebex.aggregator.ui.settings

import androidx.compose.runtime.MutableState

import com.bellebex.aggregator.data.db.entity.CategoryEntity

internal class EditIncomeCategoryClick(
    private val cat: CategoryEntity,
    private val editCat: MutableState<CategoryEntity?>
) : () -> Unit {
    override fun invoke() = onClick()
    private fun onClick() {
                    editCat.value = cat
    }
}
