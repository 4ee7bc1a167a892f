/*
 * Shows a dialog for adding a bill by hand, or editing one when an entity is passed. Each field
 * lives in remembered Compose state, filled from the entity or from defaults. The category list
 * comes from the view model's flow and is filtered by the chosen type. On save the amount text is
 * parsed. Bad input sets the error flag and keeps the dialog open; otherwise the bill goes to the
 * view model's updateBill or addBill before onDismiss runs. Cancel and outside taps call onDismiss
 * and save nothing.
 */
package com.bellebex.aggregator.ui.manual

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import java.util.Locale

import com.bellebex.aggregator.data.db.entity.BillEntity
import com.bellebex.aggregator.ui.MainViewModel

/**
 * The opt-in is needed because ExposedDropdownMenuBox and the segmented button row are
 * experimental Material 3 APIs.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ManualEntryDialog(entity: BillEntity? = null, vm: MainViewModel, onDismiss: () -> Unit) {
    // collectAsState recomposes the dialog whenever the category list changes, and the per-type
    // lists below are rebuilt on each recomposition.
    val allCategories by vm.allCategories.collectAsState()

    // The type is held as a plain string. Any value other than "expense" makes the dropdown offer
    // income categories, because the test below checks only for "expense".
    var type by remember { mutableStateOf(entity?.type ?: "expense") }
    // Existing amounts are shown with two decimals and a point whatever the locale, e.g. 12.5
    // becomes "12.50", so that the unchanged text parses again on save.
    var amountStr by remember { mutableStateOf(if (entity != null) "%.2f".format(Locale.ROOT, entity.amount) else "") }
    var category by remember { mutableStateOf(entity?.category ?: "") }
    var counterparty by remember { mutableStateOf(entity?.counterparty ?: "") }
    var paymentMethod by remember { mutableStateOf(entity?.paymentMethod ?: "") }
    var note by remember { mutableStateOf(entity?.note ?: "") }
    // This is the entity's date, or the time the dialog was first composed. No control in this
    // dialog changes it, so it is saved unchanged.
    var dateMs by remember { mutableStateOf(entity?.date ?: System.currentTimeMillis()) }
    var expandedCat by remember { mutableStateOf(false) }
    // The error flag is set only by a failed save. Any edit to the amount text clears it.
    var error by remember { mutableStateOf(false) }

    val expenseCats = allCategories.filter { it.type == "expense" }.map { it.name }
    val incomeCats = allCategories.filter { it.type == "income" }.map { it.name }
    // For example, with categories (餐饮, expense) and (工资, income), the expense type offers only
    // 餐饮.
    val currentCategories = if (type == "expense") expenseCats else incomeCats

    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(if (entity == null) "手动记账" else "编辑账单") },
        text = {
            Column(
                Modifier
                    .verticalScroll(rememberScrollState())
                    .fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                // Switching the bill type clears the chosen category
                SingleChoiceSegmentedButtonRow(Modifier.fillMaxWidth()) {
                    // itemShape(index, count) rounds the outer corners of the first and last of
                    // the two segments.
                    SegmentedButton(type == "expense", { type = "expense"; category = "" }, shape = SegmentedButtonDefaults.itemShape(0, 2)) { Text("支出") }
                    SegmentedButton(type == "income", { type = "income"; category = "" }, shape = SegmentedButtonDefaults.itemShape(1, 2)) { Text("收入") }
                }

                OutlinedTextField(
                    value = amountStr,
                    onValueChange = { amountStr = it; error = false },
                    label = { Text("金额") },
                    prefix = { Text("¥") },
                    isError = error,
                    supportingText = if (error) { { Text("请输入有效金额") } } else null,
                    modifier = Modifier.fillMaxWidth(),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal)
                )

                // The box toggles expandedCat when the anchored field is tapped. Picking an item
                // or dismissing the menu closes it again.
                ExposedDropdownMenuBox(
                    expanded = expandedCat,
                    onExpandedChange = { expandedCat = it }
                ) {
                    // readOnly is false, so a name that is not in the list can be typed and saved.
                    // menuAnchor ties the menu's position and its open toggle to this field.
                    OutlinedTextField(
                        value = category,
                        onValueChange = { category = it },
                        label = { Text("分类") },
                        modifier = Modifier.menuAnchor().fillMaxWidth(),
                        readOnly = false
                    )
                    // ExposedDropdownMenu is resolved from the enclosing box's scope, which is why
                    // it needs no import of its own.
                    ExposedDropdownMenu(expanded = expandedCat, onDismissRequest = { expandedCat = false }) {
                        // Only categories of the current type are listed. If that type has none,
                        // the menu opens with no items, and the category can still be typed by
                        // hand.
                        currentCategories.forEach { itemText ->
                            DropdownMenuItem(text = { Text(itemText) }, onClick = {
                                category = itemText
                                expandedCat = false
                            })
                        }
                    }
                }

                // Left blank, the counterparty is saved as-is when editing but replaced with a
                // default when adding.
                OutlinedTextField(
                    value = counterparty,
                    onValueChange = { counterparty = it },
                    label = { Text("交易对象") },
                    modifier = Modifier.fillMaxWidth()
                )

                // The payment method is free text and saved as entered, even when blank.
                OutlinedTextField(
                    value = paymentMethod,
                    onValueChange = { paymentMethod = it },
                    label = { Text("支付方式") },
                    modifier = Modifier.fillMaxWidth()
                )

                // maxLines caps the note field at three visible lines. Longer notes scroll inside
                // the field.
                OutlinedTextField(
                    value = note,
                    onValueChange = { note = it },
                    label = { Text("备注") },
                    modifier = Modifier.fillMaxWidth(),
                    maxLines = 3
                )
            }
        },
        confirmButton = {
            TextButton(onClick = {
                val amt = amountStr.toDoubleOrNull()
                if (amt == null || amt <= 0) { error = true; return@TextButton }

                if (entity != null) {
                    // Reached only when the amount parses and is above zero; "0", "-3" or "abc"
                    // set the error and keep the dialog open. On edit, a blank category saves as
                    // 其他 and the bill's other fields keep their values.
                    vm.updateBill(entity.copy(
                        amount = amt,
                        category = category.ifBlank { "其他" },
                        counterparty = counterparty,
                        paymentMethod = paymentMethod,
                        note = note,
                        date = dateMs,
                        type = type
                    ))
                } else {
                    // A new bill with a blank counterparty gets 手动记录.
                    vm.addBill(BillEntity(amount = amt, type = type, category = category.ifBlank { "其他" }, counterparty = counterparty.ifBlank { "手动记录" }, paymentMethod = paymentMethod, note = note, date = dateMs, sourceType = "manual", sourcePlatform = "manual"))
                }
                onDismiss()
            }) { Text("保存") }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text("取消") }
        }
    )
}
