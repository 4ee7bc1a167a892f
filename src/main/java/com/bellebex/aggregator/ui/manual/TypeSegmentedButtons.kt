/*
 * Draws a two-button expense and income toggle whose selection follows the type string, and a
 * click on either button sets type and clears category through the matching action.
 */
package com.bellebex.aggregator.ui.manual

import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

private class TypeSegmentedButtons(
    private val type: MutableState<String>,
    private val category: MutableState<String>,
) {
    @Composable
    operator fun invoke(scope: SingleChoiceSegmentedButtonRowScope) {
        // itemShape with index 0 and then 1 out of a count of 2 gives the first button the
        // start-edge shape and the second the end-edge shape.
        scope.SegmentedButton(
            shape = SegmentedButtonDefaults.itemShape(0, 2),
            onClick = remember { SelectExpenseAction(type, category) },
            selected = type.value == "expense"
        ) { Text("支出") }
        scope.SegmentedButton(
            shape = SegmentedButtonDefaults.itemShape(1, 2),
            onClick = remember { SelectIncomeAction(type, category) },
            selected = type.value == "income"
        ) { Text("收入") }
    }
}
