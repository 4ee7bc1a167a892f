/*
 * Implements the category management dialog. It lists expense and income categories and opens
 * CategoryEditDialog either for a new category or for an existing one. The list content receives
 * the shared states editCat, addType and showAdd and sets them; this screen reacts by showing the
 * matching dialog. On save, it calls vm.addCategory or vm.updateCategory and then clears that
 * state. CategoryEditDialog keeps its name and type in its own remembered state, which is read and
 * written through small helpers and action classes.
 */
package com.bellebex.aggregator.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SingleChoiceSegmentedButtonRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.bellebex.aggregator.data.db.entity.CategoryEntity
import com.bellebex.aggregator.ui.MainViewModel

/**
 * The confirm slot is empty, so the dialog closes only through onDismiss.
 */
@Composable
fun CategoriesSheet(vm: MainViewModel, onDismiss: () -> Unit) {
    val cats by vm.allCategories.collectAsState()
    // A non-null value opens the edit dialog for that category.
    val editCat = remember { mutableStateOf<CategoryEntity?>(null) }
    // Sets the type preselected in the add dialog: "expense" unless the list content changes it.
    val addType = remember { mutableStateOf("expense") }
    val showAdd = remember { mutableStateOf(false) }

    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {},
        title = {
            Row(Modifier.fillMaxWidth(), Arrangement.SpaceBetween, Alignment.CenterVertically) {
                Text("分类管理")
                // DismissIconButton returns a composable that is invoked here right away.
                DismissIconButton(onDismiss)()
            }
        },
        text = {
            LazyColumn(
                Modifier.heightIn(max = 400.dp),
                content = CategoriesSheetListContent(
                    cats.filter { it.type == "expense" }, cats.filter { it.type == "income" },
                    vm, editCat, addType, showAdd,
                ),
            )
        },
    )

    // A null category selects the add form, starting on addType.
    if (showAdd.value) {
        CategoryEditDialog(null, addType.value, onDismiss = { showAdd.value = false }) { name, type ->
            vm.addCategory(name, type)
            showAdd.value = false
        }
    }
    // copy keeps the id and all other fields, so only the name and type change.
    editCat.value?.let { cat ->
        CategoryEditDialog(cat, cat.type, onDismiss = { editCat.value = null }) { name, type ->
            vm.updateCategory(cat.copy(name = name, type = type))
            editCat.value = null
        }
    }
}

/**
 * Add form when cat is null, else the edit form of cat. A blank name saves nothing
 * (CategoryEditSaveAction).
 */
@Composable
internal fun CategoryEditDialog(
    cat: CategoryEntity?,
    type: String,
    onDismiss: () -> Unit,
    onSave: (String, String) -> Unit,
) {
    // Seeded once from cat; later changes to cat or type do not reset the fields while the dialog
    // stays in composition.
    val name = remember { mutableStateOf(cat?.name ?: "") }
    val selType = remember { mutableStateOf(type) }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(if (cat == null) "新增分类" else "编辑分类") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedTextField(
                    value = categoryEditDialogName(name), onValueChange = CategoryNameChange(name),
                    label = { Text("分类名称") }, singleLine = true, modifier = Modifier.fillMaxWidth(),
                )
                // CategoryEditTypeButtons returns an extension on the row scope, applied here with
                // this.
                SingleChoiceSegmentedButtonRow(Modifier.fillMaxWidth()) { CategoryEditTypeButtons(selType)(this) }
            }
        },
        confirmButton = { TextButton(CategoryEditSaveAction(onSave, name, selType)) { Text("保存") } },
        dismissButton = { TextButton(onDismiss) { Text("取消") } },
    )
}

/** One category row: the edit button runs onEdit, the delete button soft-deletes it at once. */
@Composable
internal fun CategoryItem(cat: CategoryEntity, vm: MainViewModel, onEdit: () -> Unit) {
    // Reads only the name; the type decides which section of the list the row appears in.
    ListItem(
        headlineContent = { Text(cat.name) },
        trailingContent = {
            Row {
                IconButton(onClick = onEdit) { Icon(Icons.Default.Edit, "编辑") }
                IconButton(onClick = { vm.deleteCategory(cat.id) }) { Icon(Icons.Default.Delete, "删除") }
            }
        },
    )
}

// State of CategoryEditDialog, read and written by its pieces.
internal fun categoryEditDialogName(name: MutableState<String>): String = name.value
/**
 * The one-argument overloads read the state and the two-argument ones write it; a write recomposes
 * every field that reads it.
 */
internal fun categoryEditDialogName(name: MutableState<String>, value: String) { name.value = value }
internal fun categoryEditDialogSelType(selType: MutableState<String>): String = selType.value
internal fun categoryEditDialogSelType(selType: MutableState<String>, value: String) { selType.value = value }
