/*
 * Edits an activity in remembered fields, seeded from original or, for a new activity, from
 * today's start and end. The text and date fields read and write those states through the small
 * get/set helpers at the end of the file and the change callbacks of this package. Save builds an
 * entity with ActivityEditSaveAction and passes it to checkedSave, which sets an error message and
 * withholds onSave when a check fails. ActivityDateField converts between local-day millis and the
 * UTC-day millis the date picker uses.
 */
package com.bellebex.aggregator.ui.activity

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.bellebex.aggregator.data.db.entity.ActivityEntity
import com.bellebex.aggregator.util.DateUtils
import java.util.TimeZone

/**
 * Add/edit dialog for one activity. A null original means a new activity, starting and ending
 * today. Saving hands a valid entity to onSave.
 */
@Composable
fun ActivityEditDialog(original: ActivityEntity?, onDismiss: () -> Unit, onSave: (ActivityEntity) -> Unit) {
    // Captured once, so a new activity's default dates and the save action see the same moment.
    val now = remember { System.currentTimeMillis() }
    val name = remember { mutableStateOf(original?.name ?: "") }
    val type = remember { mutableStateOf(original?.type ?: "") }
    // A new activity defaults to the range startOfDay(now)..endOfDay(now), which covers today.
    val start = remember { mutableLongStateOf(original?.startDate ?: DateUtils.startOfDay(now)) }
    val end = remember { mutableLongStateOf(original?.endDate ?: DateUtils.endOfDay(now)) }
    val note = remember { mutableStateOf(original?.note ?: "") }
    // The repository stores nothing that fails these checks; the dialog stays open and says why.
    val error = remember { mutableStateOf<String?>(null) }
    // Checks run in order and only the first failure is shown; a valid entity clears any old error
    // before onSave.
    val checkedSave: (ActivityEntity) -> Unit = { a ->
        error.value = when {
            a.name.isBlank() -> "活动名称不能为空"
            a.type.isBlank() -> "活动类型不能为空"
            // Equal start and end pass; only an end strictly before the start is rejected.
            a.endDate < a.startDate -> "结束日期不能早于开始日期"
            else -> null
        }
        if (error.value == null) onSave(a)
    }

    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(if (original == null) "新增活动" else "编辑活动") },
        text = {
            Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedTextField(getActivityEditName(name), ActivityEditNameChange(name),
                    Modifier.fillMaxWidth(), label = { Text("活动名称") }, singleLine = true)
                OutlinedTextField(getActivityEditType(type), ActivityEditTypeChange(type),
                    Modifier.fillMaxWidth(), label = { Text("活动类型") }, singleLine = true)
                // The start callback also gets the end state, while the end callback gets only
                // end.
                ActivityDateField("开始日期", getActivityEditStart(start), ActivityEditStartChange(start, end))
                ActivityDateField("结束日期", getActivityEditEnd(end), ActivityEditEndChange(end))
                OutlinedTextField(getActivityEditNote(note), ActivityEditNoteChange(note),
                    Modifier.fillMaxWidth(), label = { Text("备注") }, maxLines = 3)
                // The message stays until the next save attempt re-runs the checks.
                error.value?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            }
        },
        confirmButton = {
            TextButton(onClick = ActivityEditSaveAction(checkedSave, original, now, name, type, start, end, note)) { Text("保存") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("取消") } }
    )
}

/**
 * A read-only date field; its icon opens the Material3 date picker. The picker works in UTC days,
 * so the local day is shifted to UTC on the way in and back on the way out.
 */
@Composable
fun ActivityDateField(label: String, value: Long, onChange: (Long) -> Unit) {
    // Each date field has its own picker flag, so the two fields never share an open picker.
    val showPicker = remember { mutableStateOf(false) }
    // readOnly with an empty onValueChange means the picker is the only way to change the date.
    OutlinedTextField(
        value = formatActivityDate(value), onValueChange = {}, readOnly = true,
        modifier = Modifier.fillMaxWidth(), label = { Text(label) },
        trailingIcon = {
            IconButton(onClick = { setActivityDatePickerShown(showPicker, true) }) {
                Icon(Icons.Default.DateRange, contentDescription = "选择$label")
            }
        }
    )
    if (showPicker.value) {
        // The default zone is read each time the picker is composed.
        val tz = TimeZone.getDefault()
        // Shifts local time to the UTC millis that show the same calendar day. In UTC+8, local
        // midnight is 16:00 UTC on the previous day; adding 8 hours gives 00:00 UTC on the correct
        // day.
        val state = rememberDatePickerState(initialSelectedDateMillis = value + tz.getOffset(value))
        // Confirm maps the picked UTC midnight back to local time by subtracting the zone offset:
        // in UTC+8, 00:00 UTC minus 8 hours is local midnight of the picked day.
        DatePickerDialog(
            onDismissRequest = ActivityDateFieldDismiss(showPicker),
            confirmButton = {
                TextButton(onClick = ActivityDateFieldConfirm(state, { utc -> onChange(utc - tz.getOffset(utc)) }, showPicker)) { Text("确定") }
            },
            dismissButton = { TextButton(onClick = ActivityDateFieldDismiss(showPicker)) { Text("取消") } }
        ) { DatePicker(state) }
    }
}

// State of ActivityEditDialog and ActivityDateField, read and written by the pieces of this package.

internal fun getActivityEditName(name: MutableState<String>): String = name.value

internal fun setActivityEditName(name: MutableState<String>, value: String) { name.value = value }

internal fun getActivityEditType(type: MutableState<String>): String = type.value

internal fun setActivityEditType(type: MutableState<String>, value: String) { type.value = value }

internal fun getActivityEditNote(note: MutableState<String>): String = note.value

internal fun setActivityEditNote(note: MutableState<String>, value: String) { note.value = value }

/**
 * The date states are MutableLongState and are read through longValue, so the millis are not
 * boxed.
 */
internal fun getActivityEditStart(start: MutableLongState): Long = start.longValue

internal fun setActivityEditStart(start: MutableLongState, value: Long) { start.longValue = value }

internal fun getActivityEditEnd(end: MutableLongState): Long = end.longValue

internal fun setActivityEditEnd(end: MutableLongState, value: Long) { end.longValue = value }

internal fun setActivityDatePickerShown(showPicker: MutableState<Boolean>, value: Boolean) { showPicker.value = value }
