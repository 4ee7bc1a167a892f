/*
 * Returns an activity's id as a Long, packaged as a reusable function object.
 */
package com.bellebex.aggregator.ui.activity

import com.bellebex.aggregator.data.db.entity.ActivityEntity

object ActivityScreenIdSelector : ((ActivityEntity) -> Long) {
    override fun invoke(it: ActivityEntity): Long {
        return it.id
    }
}
