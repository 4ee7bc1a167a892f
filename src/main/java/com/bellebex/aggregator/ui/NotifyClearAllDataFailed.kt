/*
 * Reports a failed clear-all-data result to the callback, with no backup path.
 */
package com.bellebex.aggregator.ui

internal fun notifyClearAllDataFailed(
    onResult: (Boolean, String?) -> Unit,
) {
    onResult(false, null)
}
