/*
 * Reads the dialog's name and type states when invoked and passes both to onSave, skipping the
 * call when the name is blank or only whitespace.
 */
package com.bellebex.aggregator.ui.settings

import androidx.compose.runtime.MutableState

internal class CategoryEditSaveAction(
    private val onSave: (String, String) -> Unit,
    private val name: MutableState<String>,
    private val selType: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        val currentName = categoryEditDialogName(name)
        if (currentName.isNotBlank()) {
            onSave(currentName, categoryEditDialogSelType(selType))
        }
    }
}
