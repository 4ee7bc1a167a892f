/*
 * Shows the activity list and drives two dialogs from three remembered states. editing and
 * showEditor together control the add/edit dialog, and deleting holds the activity awaiting
 * confirmation. The row content comes from helpers in the activity package; they receive the same
 * state holders and set them when a card's edit or delete button is tapped. A save goes through
 * vm.upsertActivity and then closes the editor by resetting both states.
 */
package com.bellebex.aggregator.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.bellebex.aggregator.data.db.entity.ActivityEntity
import com.bellebex.aggregator.ui.activity.ActivityEditDialog
import com.bellebex.aggregator.ui.activity.ActivityScreenDeleteConfirm
import com.bellebex.aggregator.ui.activity.ActivityScreenIdSelector
import com.bellebex.aggregator.ui.activity.ActivityScreenItemContent
import com.bellebex.aggregator.ui.activity.ActivityScreenItemsContentTypeLookup
import com.bellebex.aggregator.ui.activity.ActivityScreenItemsDefaultKey
import com.bellebex.aggregator.ui.activity.ActivityScreenItemsKeyLookup
import com.bellebex.aggregator.ui.activity.ClearDeletingAction
import com.bellebex.aggregator.ui.activity.setActivityScreenEditing
import com.bellebex.aggregator.ui.activity.setActivityScreenShowEditor

/**
 * 活动页：活动列表（每张卡片汇总活动日期范围内的账单）、新增 / 编辑对话框和删除确认。
 * Its state accessors (getActivityScreenBills, setActivityScreenDeleting, ...) are in
 * ui/activity/ActivityScreenState.kt, in the package of the pieces that call them.
 */
@Composable
fun ActivityContent(vm: MainViewModel, padding: PaddingValues) {
    // activities is unwrapped to a value so the list recomposes on each emission; bills stays a
    // State object and is handed to the item content, which reads it itself.
    val activities = vm.allActivities.collectAsState().value
    val bills = vm.allBills.collectAsState()
    // editing null with showEditor true opens the dialog for a new activity.
    val editing = remember { mutableStateOf<ActivityEntity?>(null) }
    val showEditor = remember { mutableStateOf(false) }
    // A non-null value shows the delete confirmation dialog at the end of this function.
    val deleting = remember { mutableStateOf<ActivityEntity?>(null) }

    Column(Modifier.fillMaxSize().padding(padding).padding(horizontal = 16.dp)) {
        Row(Modifier.fillMaxWidth(), Arrangement.SpaceBetween, Alignment.CenterVertically) {
            Text("活动", style = MaterialTheme.typography.titleLarge)
            // editing is cleared before the dialog opens, so it starts blank as a new activity
            // instead of showing the last edited one.
            IconButton(onClick = {
                setActivityScreenEditing(editing, null)
                setActivityScreenShowEditor(showEditor, true)
            }) { Icon(Icons.Default.Add, contentDescription = "新增活动") }
        }
        // Built from the same activities list that count and key use, so index i means the same
        // activity in all three.
        val itemContent = ActivityScreenItemContent(activities, bills, editing, showEditor, deleting)
        val keyOf = ActivityScreenItemsKeyLookup(ActivityScreenIdSelector, activities)
        LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // The key lambda uses !!, so keyOf must give a non-null key for every index below
            // activities.size. Stable keys let LazyColumn keep each row's state when activities
            // are inserted or removed.
            items(
                count = activities.size,
                key = { i -> keyOf(i)!! },
                contentType = ActivityScreenItemsContentTypeLookup(ActivityScreenItemsDefaultKey, activities)
            ) { i -> itemContent(this, i) }
        }
    }

    // The dialog is in composition only while showEditor is true, so its remembered fields are
    // discarded on close and seeded again each time it opens.
    if (showEditor.value) {
        // Shared by dismiss and save: hides the dialog and clears editing, so the next open starts
        // from a clean state.
        val close = {
            setActivityScreenShowEditor(showEditor, false)
            setActivityScreenEditing(editing, null)
        }
        // A null original gives the new-activity form; onSave is reached only after the dialog's
        // own field checks pass.
        ActivityEditDialog(
            original = editing.value,
            onDismiss = close,
            onSave = { a -> vm.upsertActivity(a); close() }
        )
    }

    // The dialog shows while deleting is non-null; cancel and tapping outside both go through
    // ClearDeletingAction(deleting).
    deleting.value?.let { d ->
        AlertDialog(
            onDismissRequest = ClearDeletingAction(deleting),
            title = { Text("删除活动") },
            text = { Text("确定删除活动「${d.name}」？") },
            confirmButton = { TextButton(onClick = ActivityScreenDeleteConfirm(vm, d, deleting)) { Text("删除") } },
            dismissButton = { TextButton(onClick = ClearDeletingAction(deleting)) { Text("取消") } }
        )
    }
}
