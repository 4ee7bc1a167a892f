package com.bellebex.aggregator.ui.activity

/**
 * Same output as ActivityCardCategoryAmountFormatter: ("Lunch", 12.5) gives "Lunch ¥12.50".
 */
object ActivityCardMerchantAmountFormatter : ((Pair<String, Double>) -> CharSequence) {
    override fun invoke(it: Pair<String, Double>): CharSequence {
        return "${it.first} ¥" + "%.2f".format(it.second)
    }
}
