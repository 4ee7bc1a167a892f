/*
 * Validates the typed amount, then either edits the given bill or builds a new manual one from the
 * form's state holders, hands it to MainViewModel and dismisses the dialog.
 */
package com.bellebex.aggregator.ui.manual

import androidx.compose.runtime.MutableState
import com.bellebex.aggregator.data.db.entity.BillEntity
import com.bellebex.aggregator.ui.MainViewModel

private class SaveBillAction(
    private val bill: BillEntity?,
    private val vm: MainViewModel,
    private val onDismiss: () -> Unit,
    private val amountStr: MutableState<String>,
    private val amountError: MutableState<Boolean>,
    private val type: MutableState<String>,
    private val category: MutableState<String>,
    private val counterparty: MutableState<String>,
    private val payMethod: MutableState<String>,
    private val note: MutableState<String>,
    private val dateMs: MutableState<Long>,
) : () -> Unit {
    override fun invoke() {
        val amount = amountStr.value.toDoubleOrNull()
        // Rejects non-numbers, NaN, infinities, zero and negatives, so "0" or "abc" sets
        // amountError and returns early, keeping the dialog open.
        if (amount == null || !amount.isFinite() || amount <= 0) { amountError.value = true; return }
        // copy keeps the other fields of the existing bill, such as sourceType and sourcePlatform,
        // and a blank category on either path becomes "待分类".
        val entity = bill?.copy(
            amount = amount,
            type = type.value,
            category = category.value.ifBlank { "待分类" },
            counterparty = counterparty.value,
            paymentMethod = payMethod.value,
            note = note.value,
            date = dateMs.value
        ) ?: BillEntity(
            amount = amount, type = type.value,
            category = category.value.ifBlank { "待分类" },
            counterparty = counterparty.value,
            paymentMethod = payMethod.value, note = note.value,
            date = dateMs.value, sourceType = "manual", sourcePlatform = "manual"
        )
        // A null bill means a new entry, so add versus update follows the same check as the copy
        // above, and onDismiss is reached only with a valid amount.
        if (bill == null) vm.addBill(entity) else vm.updateBill(entity)
        onDismiss()
    }
}
