package com.bellebex.aggregator.ui.settings

import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

internal class CategoryEditTypeButtons(private val selType: MutableState<String>) {
	@Composable
	operator fun invoke(rowScope: SingleChoiceSegmentedButtonRowScope) {
		// Index 0 of 2 gives the leading segment shape. The income button uses index 1.
		rowScope.SegmentedButton(
			// Exact string match, so any other selType value leaves both buttons unselected.
			selected = categoryEditDialogSelType(selType) == "expense",
			// Click handlers are remembered so the same instance is reused across recompositions.
			// The handler captures the state object, not its value, so keeping the first instance
			// still writes the current selection.
			onClick = remember { { categoryEditDialogSelType(selType, "expense") } },
			shape = SegmentedButtonDefaults.itemShape(0, 2),
		) { Text("支出") }
		rowScope.SegmentedButton(
			selected = categoryEditDialogSelType(selType) == "income",
			onClick = remember { { categoryEditDialogSelType(selType, "income") } },
			shape = SegmentedButtonDefaults.itemShape(1, 2),
		) { Text("收入") }
	}
}
