/*
 * Hides the edit dialog first, then runs the caller's delete callback.
 */
package com.bellebex.aggregator.ui.home

import androidx.compose.runtime.MutableState

class BillItemDeleteAction(private val onDelete: () -> Unit, private val showEditDialog: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        showEditDialog.value = false
        onDelete()
    }
}
