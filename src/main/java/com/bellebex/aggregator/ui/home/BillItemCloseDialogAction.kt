/*
 * Closes the edit dialog by setting the shared showEditDialog flag to false.
 */
package com.bellebex.aggregator.ui.home

import androidx.compose.runtime.MutableState

class BillItemCloseDialogAction(private val showEditDialog: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        showEditDialog.value = false
    }
}
