/*
 * Click handler that sets the shared restoreMergeMode flag to true. Nothing here sets it back.
 */
package com.bellebex.aggregator.ui.settings

import androidx.compose.runtime.MutableState

internal class EnableMergeMode(private val restoreMergeMode: MutableState<Boolean>) :
    () -> Unit {
    override fun invoke() {
        restoreMergeMode.value = true
    }
}
