package com.bellebex.aggregator.ui.manual

/**
 * Drops every edit, so a field using it shows only its given value.
 */
private object IgnoreTextChange : (String) -> Unit {
    override fun invoke(it: String) {
        // Text changes are ignored.
    }
}
