/*
 * Forwards raw priority text into dialog state; it stays a string and is parsed only on save.
 */
package com.bellebex.aggregator.ui.settings

import androidx.compose.runtime.MutableState

class SmsRulePriorityInput(private val priorityState: MutableState<String>) :
    (String) -> Unit {
    override fun invoke(it: String) {
        setRuleDialogPriority(priorityState, it)
    }
}
