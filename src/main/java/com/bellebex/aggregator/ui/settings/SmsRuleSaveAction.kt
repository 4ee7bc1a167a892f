/*
 * Builds a rule entity from the dialog's text states and passes it to onSave when invoked. Text
 * fields are copied as they stand, while the group and priority fields are parsed as integers with
 * fallbacks. An existing rule supplies its id and enabled flag; a null rule yields id 0 and
 * enabled true.
 */
package com.bellebex.aggregator.ui.settings

import androidx.compose.runtime.MutableState

import com.bellebex.aggregator.data.db.entity.SmsRuleEntity

class SmsRuleSaveAction(
    private val onSave: (SmsRuleEntity) -> Unit,
    private val rule: SmsRuleEntity?,
    private val nameState: MutableState<String>,
    private val regexState: MutableState<String>,
    private val platformState: MutableState<String>,
    private val amountGroupState: MutableState<String>,
    private val merchantGroupState: MutableState<String>,
    private val typeDefaultState: MutableState<String>,
    private val priorityState: MutableState<String>,
    private val sampleState: MutableState<String>,
) : () -> Unit {

    override fun invoke() {
        // Saving is silently skipped when the name or regex is empty or whitespace-only; every
        // other field may be blank.
        if (ruleDialogName(nameState).isBlank() || ruleDialogRegex(regexState).isBlank()) return
        // Unparseable numbers fall back to defaults: priority text "abc" becomes 100, an empty
        // amount group becomes 1, merchant group "x" becomes 2.
        onSave(
            SmsRuleEntity(
                id = rule?.id ?: 0,
                name = ruleDialogName(nameState),
                enabled = rule?.enabled ?: true,
                platform = ruleDialogPlatform(platformState),
                regexPattern = ruleDialogRegex(regexState),
                amountGroup = ruleDialogAmountGroup(amountGroupState).toIntOrNull() ?: 1,
                merchantGroup = ruleDialogMerchantGroup(merchantGroupState).toIntOrNull() ?: 2,
                typeDefault = ruleDialogTypeDefault(typeDefaultState),
                priority = ruleDialogPriority(priorityState).toIntOrNull() ?: 100,
                sampleSms = ruleDialogSample(sampleState),
            )
        )
    }
}
