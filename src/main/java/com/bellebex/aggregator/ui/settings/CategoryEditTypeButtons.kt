package com.bellebex.aggregator.ui.settings

import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRowScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

private class CategoryEditTypeButtons(private val selType: MutableState<String>) :
	Function3<SingleChoiceSegmentedButtonRowScope, Composer, Int, Unit> {
	override fun invoke(rowScope: SingleChoiceSegmentedButtonRowScope, composer: Composer, changed: Int) {
		var dirty = changed
		// If the caller did not say whether rowScope changed, ask the composer: 4 means changed, 2
		// means the same.
		if ((dirty and 0xe) == 0) {
			dirty = dirty or if (composer.changed(rowScope)) 4 else 2
		}
		// Skip the body only when nothing changed and the composer allows skipping.
		if ((dirty and 0x5b) == 18 && composer.skipping) {
			composer.skipToGroupEnd()
		} else {
			if (isTraceInProgress()) {
				traceEventStart(
					-1684842490, dirty, -1,
					"com.bellebex.aggregator.ui.settings.CategoryEditDialog.<anonymous>.<anonymous>.<anonymous> (CategoriesSheet.kt:113)",
				)
			}
			// Index 0 of 2 gives the leading segment shape. The income button uses index 1.
			val expenseShape = SegmentedButtonDefaults.itemShape(0, 2, null, composer, 3126, 4)
			// Exact string match, so any other selType value leaves both buttons unselected.
			val expenseSelected = categoryEditDialogSelType(this.selType) == "expense"
			// Each handler has its own group key, so the two remembered lambdas keep separate
			// slots.
			composer.startReplaceableGroup(-1766883296)
			val expenseState = this.selType
			// Click handlers are remembered so the same instance is reused across recompositions.
			var expenseClick: Any? = composer.rememberedValue()
			// The handler captures the state object, not its value, so keeping the first instance
			// still writes the current selection.
			if (expenseClick == Composer.Empty) {
				expenseClick = {
					categoryEditDialogSelType(expenseState, "expense")
					Unit
				}
				composer.updateRememberedValue(expenseClick)
			}
			@Suppress("UNCHECKED_CAST")
			val onExpenseClick = expenseClick as () -> Unit
			composer.endReplaceableGroup()
			val buttonChanged = dirty and 0xe or 0x180
			rowScope.SegmentedButton(
				expenseSelected, onExpenseClick, expenseShape, null,
				false, null, null, null, null,
				ComposableSingletonsCategoriesSheetKt.lambda_9, composer,
				buttonChanged, 6, 504,
			)
			val incomeShape = SegmentedButtonDefaults.itemShape(1, 2, null, composer, 3126, 4)
			val incomeSelected = categoryEditDialogSelType(this.selType) == "income"
			composer.startReplaceableGroup(-1766876896)
			val incomeState = this.selType
			var incomeClick: Any? = composer.rememberedValue()
			if (incomeClick == Composer.Empty) {
				incomeClick = {
					categoryEditDialogSelType(incomeState, "income")
					Unit
				}
				composer.updateRememberedValue(incomeClick)
			}
			@Suppress("UNCHECKED_CAST")
			val onIncomeClick = incomeClick as () -> Unit
			composer.endReplaceableGroup()
			rowScope.SegmentedButton(
				incomeSelected, onIncomeClick, incomeShape, null,
				false, null, null, null, null,
				ComposableSingletonsCategoriesSheetKt.lambda_10, composer,
				buttonChanged, 6, 504,
			)
			if (isTraceInProgress()) {
				traceEventEnd()
			}
		}
	}
}
