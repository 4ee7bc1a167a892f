/*
 * Save callback for the activity editor that reads the current form states, builds an
 * ActivityEntity from them and hands it to onSave.
 */
package com.bellebex.aggregator.ui.activity

import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState

import com.bellebex.aggregator.data.db.entity.ActivityEntity

class ActivityEditSaveAction(
    private val onSave: (ActivityEntity) -> Unit,
    private val original: ActivityEntity?,
    private val now: Long,
    private val name: MutableState<String>,
    private val type: MutableState<String>,
    private val start: MutableLongState,
    private val end: MutableLongState,
    private val note: MutableState<String>
) : (() -> Unit) {
    override fun invoke() {
        // Name, type and note are trimmed only here, not as they are typed. A null original gives
        // id 0 and createdAt set to now, while an existing activity keeps its id and createdAt.
        // The value of now is fixed when this action is built, not when it runs.
        onSave(
            ActivityEntity(
                id = original?.id ?: 0L,
                name = getActivityEditName(name).trim(),
                type = getActivityEditType(type).trim(),
                startDate = getActivityEditStart(start),
                endDate = getActivityEditEnd(end),
                note = getActivityEditNote(note).trim(),
                createdAt = original?.createdAt ?: now
            )
        )
    }
}
