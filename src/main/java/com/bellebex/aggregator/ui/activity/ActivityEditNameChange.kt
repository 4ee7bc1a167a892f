/*
 * Text-field callback that writes each typed name into the form's name state, untrimmed.
 */
package com.bellebex.aggregator.ui.activity

import androidx.compose.runtime.MutableState

class ActivityEditNameChange(private val name: MutableState<String>) : ((String) -> Unit) {
    override fun invoke(it: String) {
        setActivityEditName(name, it)
    }
}
