/*
 * Callable that turns restore merge mode off by writing false into the shared Compose state.
 */
package com.bellebex.aggregator.ui.settings

import androidx.compose.runtime.MutableState

internal class RestoreMergeModeOff(
    private val restoreMergeMode: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        restoreMergeMode.value = false
    }
}
