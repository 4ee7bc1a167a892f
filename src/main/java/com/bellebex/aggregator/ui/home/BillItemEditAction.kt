/*
 * Hides the edit dialog first, then runs the caller's edit callback.
 */
package com.bellebex.aggregator.ui.home

import androidx.compose.runtime.MutableState

class BillItemEditAction(private val onEdit: () -> Unit, private val showEditDialog: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        showEditDialog.value = false
        onEdit()
    }
}
