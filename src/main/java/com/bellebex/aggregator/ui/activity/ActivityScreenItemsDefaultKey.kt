/*
 * Key function that returns null for any item passed to it.
 */
package com.bellebex.aggregator.ui.activity

object ActivityScreenItemsDefaultKey : ((Any?) -> Nothing?) {
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
