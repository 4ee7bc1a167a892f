/*
 * Selection handler that writes the fixed type string "income" into the dialog's default-type
 * state when invoked.
 */
package com.bellebex.aggregator.ui.settings

import androidx.compose.runtime.MutableState

class SmsRuleIncomeTypeSelect(
    private val typeDefaultState: MutableState<String>,
) : () -> Unit {

    override fun invoke() {
        setRuleDialogTypeDefault(typeDefaultState, "income")
    }
}
