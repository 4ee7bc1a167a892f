/*
 * Reports a clear-all-data failure as false with a null path.
 */
package com.bellebex.aggregator.ui

internal fun reportClearAllDataFailure(
    onResult: (Boolean, String?) -> Unit,
) {
    onResult(false, null)
}
