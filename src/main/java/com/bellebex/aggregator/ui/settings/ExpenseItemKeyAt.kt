package com.bellebex.aggregator.ui.settings

import com.bellebex.aggregator.data.db.entity.CategoryEntity

/**
 * Turns a per-category key function into an index lookup; the index must lie within items.
 */
class ExpenseItemKeyAt(
    private val key: (CategoryEntity) -> Any,
    private val items: List<CategoryEntity>
) : (Int) -> Any? {
    override fun invoke(item: Int) = key(items[item])
}
