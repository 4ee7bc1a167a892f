/*
 * Text-field callback that writes each typed note into the form's note state, untrimmed.
 */
package com.bellebex.aggregator.ui.activity

import androidx.compose.runtime.MutableState

class ActivityEditNoteChange(private val note: MutableState<String>) : ((String) -> Unit) {
    override fun invoke(it: String) {
        setActivityEditNote(note, it)
    }
}
