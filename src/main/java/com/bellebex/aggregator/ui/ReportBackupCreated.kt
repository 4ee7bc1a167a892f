/*
 * Passes the path of the created backup to the given callback.
 */
package com.bellebex.aggregator.ui

internal fun reportBackupCreated(
    onResult: (String) -> Unit,
    backupPath: String
) {
    onResult(backupPath)
}
