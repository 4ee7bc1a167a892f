package com.bellebex.aggregator.ui.settings

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.internal.composableLambdaInstance
import com.bellebex.aggregator.data.db.entity.CategoryEntity
import com.bellebex.aggregator.ui.MainViewModel

/**
 * Builds the sheet list in a fixed order: header, expense rows, the add-type row, then income
 * rows.
 */
private class CategoriesSheetListContent(
    private val expCats: List<CategoryEntity>,
    private val incCats: List<CategoryEntity>,
    private val vm: MainViewModel,
    private val editCat: MutableState<CategoryEntity?>,
    private val addType: MutableState<String?>,
    private val showAdd: MutableState<Boolean>,
) : Function1<LazyListScope, Unit> {
    override fun invoke(scope: LazyListScope) {
        scope.item(key = null, contentType = null, content = ComposableSingletonsCategoriesSheetKt.lambda_3)
        val expenseItems = expCats
        val expenseVm = vm
        val expenseEditCat = editCat
        // Default content type provider, applied per index by ExpenseContentTypeFunction.
        val expenseContentType = ExpenseKeyFunction
        // With key = null, rows are tracked by position, so adding or removing a category shifts
        // the state of the rows after it.
        scope.items(
            expenseItems.size,
            key = null,
            contentType = ExpenseContentTypeFunction(expenseContentType, expenseItems),
            itemContent = composableLambdaInstance(-632812321, true, ExpenseItemContent(expenseItems, expenseVm, expenseEditCat)),
        )
        // This row sits between the two lists, so moving this call moves it on screen.
        scope.item(
            key = null,
            contentType = null,
            content = composableLambdaInstance(-317645031, true, AddTypeRow(addType, showAdd)),
        )
        val incomeItems = incCats
        val incomeVm = vm
        val incomeEditCat = editCat
        val incomeContentType = IncomeKeyFunction
        scope.items(
            incomeItems.size,
            key = null,
            contentType = IncomeContentTypeFunction(incomeContentType, incomeItems),
            itemContent = composableLambdaInstance(-632812321, true, IncomeItemContent(incomeItems, incomeVm, incomeEditCat)),
        )
    }
}
