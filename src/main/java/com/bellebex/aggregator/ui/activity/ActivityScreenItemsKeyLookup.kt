/*
 * Adapts a per-activity key function to an index-based one by calling key on items[i].
 */
package com.bellebex.aggregator.ui.activity

import com.bellebex.aggregator.data.db.entity.ActivityEntity

class ActivityScreenItemsKeyLookup(
    private val key: (ActivityEntity) -> Any?,
    private val items: List<ActivityEntity>
) : ((Int) -> Any?) {
    override fun invoke(i: Int): Any? {
        return key(items[i])
    }
}
