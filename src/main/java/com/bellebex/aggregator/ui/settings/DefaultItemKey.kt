/*
 * Key callback that returns null for every item, whatever value it receives.
 */
package com.bellebex.aggregator.ui.settings

object DefaultItemKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
