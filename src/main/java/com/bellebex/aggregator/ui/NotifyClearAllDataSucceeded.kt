/*
 * Reports a successful clear-all-data result to the callback, with the backup path.
 */
package com.bellebex.aggregator.ui

internal fun notifyClearAllDataSucceeded(
    onResult: (Boolean, String?) -> Unit,
    backupPath: String
) {
    onResult(true, backupPath)
}
