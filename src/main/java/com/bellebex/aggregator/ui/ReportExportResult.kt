/*
 * Forwards the export success flag unchanged to the given callback.
 */
package com.bellebex.aggregator.ui

internal fun reportExportResult(onResult: (Boolean) -> Unit, success: Boolean) {
    onResult(success)
}
