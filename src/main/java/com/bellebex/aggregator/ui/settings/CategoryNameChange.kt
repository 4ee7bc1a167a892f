/*
 * Forwards each text change into the dialog's name state through categoryEditDialogName.
 */
package com.bellebex.aggregator.ui.settings

import androidx.compose.runtime.MutableState

internal class CategoryNameChange(private val name: MutableState<String>) :
	(String) -> Unit {
	override fun invoke(value: String) {
		categoryEditDialogName(name, value)
	}
}
