package com.bellebex.aggregator.ui.settings

import androidx.compose.runtime.MutableState

/**
 * Saves only when the name has visible characters.
 */
internal class CategoryEditSaveAction(
    private val onSave: Function2<String, String, Unit>,
    private val name: MutableState<String>,
    private val selType: MutableState<String>,
) : Function0<Unit> {
    override fun invoke() {
        val currentName = categoryEditDialogName(this.name);
        // A blank or whitespace-only name is dropped without calling onSave.
        if (!currentName.isBlank()) {
            this.onSave.invoke(
                    categoryEditDialogName(this.name),
                    categoryEditDialogSelType(this.selType));
        }
    }
}
