/*
 * Formats a (label, amount) pair as the label, a space, ¥ and the amount with two decimals.
 */
package com.bellebex.aggregator.ui.activity

object ActivityCardCategoryAmountFormatter : ((Pair<String, Double>) -> CharSequence) {
    override fun invoke(it: Pair<String, Double>): CharSequence {
        return "${it.first} ¥" + "%.2f".format(it.second)
    }
}
