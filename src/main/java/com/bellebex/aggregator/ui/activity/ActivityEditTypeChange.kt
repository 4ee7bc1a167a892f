/*
 * Text-field callback that writes each typed type into the form's type state, untrimmed.
 */
package com.bellebex.aggregator.ui.activity

import androidx.compose.runtime.MutableState

class ActivityEditTypeChange(private val type: MutableState<String>) : ((String) -> Unit) {
    override fun invoke(it: String) {
        setActivityEditType(type, it)
    }
}
