/*
 * Shows the list of automatic categorisation rules in a dialog and lets the user add, edit or
 * delete them through MainViewModel. AutoRulesSheet collects the rule list and owns two pieces of
 * UI state: an add flag and the rule currently being edited. Each card's edit button writes into
 * that shared MutableState, which makes the sheet open AutoRuleEditDialog for that rule. The edit
 * dialog keeps its own text and choice state and builds a new AutoRuleEntity only when saved.
 * AutoRulesSheet then hands that entity to vm.upsertAutoRule and closes the editor.
 */
package com.bellebex.aggregator.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SuggestionChip
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.bellebex.aggregator.data.db.entity.AutoRuleEntity
import com.bellebex.aggregator.ui.MainViewModel

/**
 * Top-level sheet. Saving and deleting go straight to the view model, and the list on screen
 * updates through the collected allAutoRules state.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AutoRulesSheet(vm: MainViewModel, onDismiss: () -> Unit) {
    // Kept as a State object rather than unwrapped, so it can be passed on to the lazy list
    // content builder.
    val rules = vm.allAutoRules.collectAsState()
    var showAdd by remember { mutableStateOf(false) }
    // Held as a MutableState object, not only as a delegate, so card content can set .value
    // directly to open the editor. The next line adds a delegate for local reads and writes.
    val editRuleState = remember { mutableStateOf<AutoRuleEntity?>(null) }
    var editRule by editRuleState

    AlertDialog(
        onDismissRequest = onDismiss,
        title = {
            Row(Modifier.fillMaxWidth(), Arrangement.SpaceBetween, Alignment.CenterVertically) {
                Text("自动分类规则")
                // The add button only raises the flag; the editor below then opens with a null
                // entity, meaning a new rule.
                IconButton(onClick = { showAdd = true }) { Icon(Icons.Default.Add, "新增") }
            }
        },
        text = {
            LazyColumn(Modifier.heightIn(max = 400.dp), content = AutoRulesSheetLazyContent(rules, editRuleState, vm))
        },
        confirmButton = { TextButton(onClick = onDismiss) { Text("完成") } },
    )

    // The editor appears for either trigger. If a rule is being edited, entity is non-null, so it
    // edits that rule even if showAdd is also set. Dismiss and save both clear both flags, which
    // also drops the dialog from composition.
    if (showAdd || editRule != null) {
        AutoRuleEditDialog(
            entity = editRule,
            vm = vm,
            onDismiss = { showAdd = false; editRule = null },
            onSave = { r ->
                vm.upsertAutoRule(r)
                showAdd = false; editRule = null
            },
        )
    }
}

// One rule card's body, drawn by AutoRulesSheetLazyContent.
@Composable
internal fun AutoRuleCardContent(rule: AutoRuleEntity, editRuleState: MutableState<AutoRuleEntity?>, vm: MainViewModel) {
    Column(Modifier.padding(8.dp)) {
        Row(Modifier.fillMaxWidth(), Arrangement.SpaceBetween, Alignment.CenterVertically) {
            // weight(1f) lets the text column take the remaining width, so the two icon buttons
            // stay at the right edge.
            Column(Modifier.weight(1f)) {
                Text(rule.name, style = MaterialTheme.typography.bodyMedium)
                Row {
                    // The chips have empty click handlers and only display the rule's field,
                    // operator and target category.
                    SuggestionChip(onClick = {}, label = { Text("${rule.conditionField} ${rule.conditionOp}") })
                    Spacer(Modifier.width(4.dp))
                    SuggestionChip(onClick = {}, label = { Text(rule.targetCategory) })
                    Spacer(Modifier.width(4.dp))
                    Text("优先级: ${rule.priority}", style = MaterialTheme.typography.labelSmall)
                }
            }
            Row {
                // Only sets the shared state; AutoRulesSheet reacts by showing AutoRuleEditDialog
                // for this rule.
                IconButton(onClick = { editRuleState.value = rule }) { Icon(Icons.Default.Edit, "编辑", modifier = Modifier.size(16.dp)) }
                // Deletes at once through the view model, with no confirmation step.
                IconButton(onClick = { vm.deleteAutoRule(rule) }) { Icon(Icons.Default.Delete, "删除", modifier = Modifier.size(16.dp)) }
            }
        }
    }
}

/**
 * Edits one rule, or a new one when entity is null. It collects the category list for the dropdown
 * and returns the finished entity through onSave; it writes nothing itself.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AutoRuleEditDialog(
    entity: AutoRuleEntity?,
    vm: MainViewModel,
    onDismiss: () -> Unit,
    onSave: (AutoRuleEntity) -> Unit,
) {
    // Read when the dropdown is built, so the menu shows the categories current at that point.
    val allCats = vm.allCategories.collectAsState()
    var name by remember { mutableStateOf(entity?.name ?: "") }
    // These remembered values are read from entity only when the dialog enters composition.
    // Reopening it for another rule starts fresh only because AutoRulesSheet drops it from composition in
    // between.
    var field by remember { mutableStateOf(entity?.conditionField ?: "counterparty") }
    var op by remember { mutableStateOf(entity?.conditionOp ?: "contains") }
    var value by remember { mutableStateOf(entity?.conditionValue ?: "") }
    var targetCat by remember { mutableStateOf(entity?.targetCategory ?: "") }
    // Kept as text so the field can hold any input. On save, toIntOrNull decides the value: "7"
    // gives 7, while "abc", "" or " 5" (toIntOrNull does not trim) fall back to 100.
    var priority by remember { mutableStateOf((entity?.priority ?: 100).toString()) }
    var catExpanded by remember { mutableStateOf(false) }

    // Each pair is a stored key and a display label. The key, for example "counterparty", is what
    // goes into conditionField.
    val fields = listOf("counterparty" to "交易对方", "note" to "备注", "amount" to "金额", "source_platform" to "来源平台")
    // The operator key is stored in conditionOp. For "range", the bounds are typed as plain text
    // in the value field, as the label's 0-50 example shows, and are saved unparsed.
    val ops = listOf("contains" to "包含", "equals" to "等于", "regex" to "正则", "range" to "金额范围(如0-50)")

    // The confirm button keeps the existing id and createdAt when editing. For a new rule it uses
    // id 0 and the current time in milliseconds, and the result goes to onSave for upsert.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(if (entity == null) "新增自动分类规则" else "编辑规则") },
        text = {
            Column(Modifier, Arrangement.spacedBy(8.dp), Alignment.Start) {
                OutlinedTextField(value = name, onValueChange = { name = it }, label = { Text("规则名称") }, modifier = Modifier.fillMaxWidth())

                Text("匹配字段", style = MaterialTheme.typography.bodySmall)
                Row(Modifier, Arrangement.spacedBy(4.dp), Alignment.Top) {
                    fields.forEach { (k, v) ->
                        FilterChip(selected = field == k, onClick = { field = k },
                            label = { Text(v, style = MaterialTheme.typography.labelSmall) })
                    }
                }

                Text("匹配方式", style = MaterialTheme.typography.bodySmall)
                Row(Modifier, Arrangement.spacedBy(4.dp), Alignment.Top) {
                    ops.forEach { (k, v) ->
                        FilterChip(selected = op == k, onClick = { op = k },
                            label = { Text(v, style = MaterialTheme.typography.labelSmall) })
                    }
                }

                OutlinedTextField(value = value, onValueChange = { value = it }, label = { Text("匹配值") }, modifier = Modifier.fillMaxWidth())

                ExposedDropdownMenuBox(expanded = catExpanded, onExpandedChange = { catExpanded = it }) {
                    // Read-only, with an empty change handler, so targetCat changes only when a
                    // menu item is picked.
                    OutlinedTextField(value = targetCat, onValueChange = {}, readOnly = true, label = { Text("目标分类") },
                        trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(catExpanded) },
                        modifier = Modifier.menuAnchor().fillMaxWidth())
                    ExposedDropdownMenu(expanded = catExpanded, onDismissRequest = { catExpanded = false }) {
                        // Sorted by sortOrder on each composition. The rule stores the category's
                        // name, not an id, so renaming a category does not update rules that
                        // already point to it.
                        allCats.value.sortedBy { it.sortOrder }.forEach { cat ->
                            DropdownMenuItem(text = { Text(cat.name) }, onClick = { targetCat = cat.name; catExpanded = false })
                        }
                    }
                }

                // Lower numbers run first, per the label; any text is accepted here and parsed
                // only on save.
                OutlinedTextField(value = priority, onValueChange = { priority = it }, label = { Text("优先级(数值越小越先执行)") }, modifier = Modifier.fillMaxWidth())
            }
        },
        confirmButton = {
            TextButton(onClick = {
                onSave(AutoRuleEntity(entity?.id ?: 0, name, field, op, value, targetCat, priority.toIntOrNull() ?: 100, entity?.createdAt ?: System.currentTimeMillis()))
            }) { Text("保存") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("取消") } },
    )
}
