/*
 * Draws the exposed dropdown arrow for the category field, reading catExpanded on each composition
 * so the arrow flips as the menu opens or closes.
 */
package com.bellebex.aggregator.ui.manual

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@OptIn(ExperimentalMaterial3Api::class)
private class CategoryTrailingIcon(
    private val catExpanded: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke() { ExposedDropdownMenuDefaults.TrailingIcon(expanded = catExpanded.value) }
}
