/*
 * Adapts a per-activity content-type function to an index-based one by calling it on items[i], so
 * i must be a valid index.
 */
package com.bellebex.aggregator.ui.activity

import com.bellebex.aggregator.data.db.entity.ActivityEntity

class ActivityScreenItemsContentTypeLookup(
    private val contentType: (ActivityEntity) -> Any?,
    private val items: List<ActivityEntity>
) : ((Int) -> Any?) {
    override fun invoke(i: Int): Any? {
        return contentType(items[i])
    }
}
