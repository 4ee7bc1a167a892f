/*
 * Helpers through which the activity screen's parts read its bill list and assign its editing,
 * editor-visibility and deleting states; each setter only writes the given MutableState.
 */
package com.bellebex.aggregator.ui.activity

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.bellebex.aggregator.data.db.entity.ActivityEntity
import com.bellebex.aggregator.data.db.entity.BillEntity

// State of ActivityContent (ui/ActivityContent.kt), read and written by the pieces of this package.

internal fun getActivityScreenBills(bills: State<List<BillEntity>>): List<BillEntity> = bills.value

/**
 * Writing a MutableState makes every composable that read it recompose; null clears the edited
 * activity.
 */
internal fun setActivityScreenEditing(editing: MutableState<ActivityEntity?>, value: ActivityEntity?) { editing.value = value }

internal fun setActivityScreenShowEditor(showEditor: MutableState<Boolean>, value: Boolean) { showEditor.value = value }

/**
 * Null clears the value; any non-null activity is stored as given.
 */
internal fun setActivityScreenDeleting(deleting: MutableState<ActivityEntity?>, value: ActivityEntity?) { deleting.value = value }
