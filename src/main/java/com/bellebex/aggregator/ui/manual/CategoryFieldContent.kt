/*
 * Renders a category picker inside an exposed dropdown menu box: a read-only text field shows the
 * current category and anchors a menu that lists curCats. The field and the menu share the
 * caller's MutableState objects. Picking an item writes the category and closes the menu, while
 * dismissing it only closes it.
 */
package com.bellebex.aggregator.ui.manual

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExposedDropdownMenuBoxScope
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier

@OptIn(ExperimentalMaterial3Api::class)
internal class CategoryFieldContent(
    private val categoryState: MutableState<String>,
    private val catExpandedState: MutableState<Boolean>,
    private val curCats: List<String>,
) {
    @Composable
    operator fun ExposedDropdownMenuBoxScope.invoke() {
        val selectedCategory = categoryState.value
        val menuModifier = Modifier.menuAnchor().fillMaxWidth()
        // Read-only field that anchors the category dropdown; edits come only from the menu
        OutlinedTextField(
            value = selectedCategory,
            onValueChange = {},
            modifier = menuModifier,
            readOnly = true,
            label = { Text("Category") },
            trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = catExpandedState.value) },
        )
        val expanded = catExpandedState.value
        ExposedDropdownMenu(
            expanded = expanded,
            onDismissRequest = { catExpandedState.value = false },
            content = {
                curCats.forEach { cat ->
                    DropdownMenuItem(
                        text = { Text(cat) },
                        onClick = {
                            categoryState.value = cat
                            catExpandedState.value = false
                        },
                    )
                }
            },
        )
    }
}
