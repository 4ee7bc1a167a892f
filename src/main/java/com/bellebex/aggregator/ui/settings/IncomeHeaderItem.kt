/*
 * Draws the header of the income category section. It has a top spacer, then a row holding the
 * section label and a "+" button. The button's click writes "income" into the shared addType state
 * and sets showAdd.
 */
package com.bellebex.aggregator.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class IncomeHeaderItem(
    private val addType: MutableState<String>,
    private val showAdd: MutableState<Boolean>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // Adds 8 dp of vertical space above the header row.
        Spacer(Modifier.height(8.dp))
        // SpaceBetween puts the label at the start and the button at the end, and both are centred
        // vertically.
        Row(Modifier.fillMaxWidth(), Arrangement.SpaceBetween, Alignment.CenterVertically) {
            Text("收入分类", style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.primary)
            // This remember has no keys, so the click callback is built once and kept across
            // recompositions.
            TextButton(remember { AddIncomeClick(addType, showAdd) }) { Text("+", style = MaterialTheme.typography.labelSmall) }
        }
    }
}
