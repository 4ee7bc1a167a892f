package com.bellebex.aggregator.ui.settings

import com.bellebex.aggregator.data.db.entity.CategoryEntity

/**
 * Turns a per-category content-type function into an index lookup, so index 0 yields
 * contentType(items[0]).
 */
class IncomeItemContentTypeAt(
    private val contentType: (CategoryEntity) -> Any?,
    private val items: List<CategoryEntity>
) : (Int) -> Any? {
    override fun invoke(item: Int) = contentType(items[item])
}
