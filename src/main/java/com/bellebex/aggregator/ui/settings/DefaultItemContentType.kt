/*
 * Content-type callback that returns null for every item, ignoring its argument.
 */
package com.bellebex.aggregator.ui.settings

object DefaultItemContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
