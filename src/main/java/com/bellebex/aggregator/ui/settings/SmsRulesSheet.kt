/*
 * Shows a dialog that lists SMS parsing rules collected from the view model, with a per-rule
 * switch, edit and delete actions, and a box that tests a pasted message against the enabled
 * rules. Two remembered flags, showAdd and editRule, decide whether a second dialog opens over the
 * list: showAdd opens it for a new rule and editRule for an existing one. The editor keeps every
 * field as text, seeded from the rule being edited or from defaults. Save builds a fresh
 * SmsRuleEntity and hands it to vm.upsertSmsRule, and both flags are then cleared. Label and icon
 * composables, plus plain getters and setters over Compose state, close the file.
 */
package com.bellebex.aggregator.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.bellebex.aggregator.data.db.entity.SmsRuleEntity
import com.bellebex.aggregator.ui.MainViewModel

/**
 * The list follows allSmsRules, so changes made through the view model appear here on the next
 * emission. The four remembered values live only while this sheet is in composition and start over
 * when it is shown again.
 */
@Composable
fun SmsRulesSheet(vm: MainViewModel, onDismiss: () -> Unit) {
    val rules by vm.allSmsRules.collectAsState()
    var showAdd by remember { mutableStateOf(false) }
    // A non-null value means the editor is open for that rule; showAdd stays false in that case.
    var editRule by remember { mutableStateOf<SmsRuleEntity?>(null) }
    var testSms by remember { mutableStateOf("") }
    // The result is replaced only when the test button is pressed, so after the sample is edited
    // it still shows the previous run's outcome until the next press.
    var testResult by remember { mutableStateOf("") }

    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onDismiss) { closeLabel() } },
        title = {
            Row(Modifier.fillMaxWidth(), Arrangement.SpaceBetween, Alignment.CenterVertically) {
                Text("短信解析规则")
                // Only showAdd is set, so editRule stays null and the editor opens with no entity,
                // using the default field values.
                IconButton(onClick = { showAdd = true }) { addIcon() }
            }
        },
        text = {
            Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                OutlinedTextField(
                    value = testSms, onValueChange = { testSms = it }, modifier = Modifier.fillMaxWidth(),
                    label = { testSmsLabel() }, maxLines = 3
                )
                // The test button appears only for non-blank input. As in SmsParser, only enabled
                // rules are tried, lowest priority first, and the first match wins. A pattern that
                // fails to compile counts as a non-match instead of aborting the test.
                if (testSms.isNotBlank()) {
                    // Runs the sample SMS against the rules and shows the first match with its extracted groups
                    TextButton(onClick = {
                        val matched = rules.filter { it.enabled }.sortedWith(SmsRulePriorityComparator()).firstOrNull { r ->
                            try { testSms.contains(regex = Regex(r.regexPattern)) } catch (_: Exception) { false }
                        }
                        testResult = if (matched != null) {
                            // The pattern has already compiled once and matched in the filter step
                            // above, so find normally returns a match here; the null-safe calls
                            // still give empty strings if it does not.
                            try {
                                val m = Regex(matched.regexPattern).find(testSms)
                                // Group 0 is the whole match. An index past the pattern's group
                                // count gives null from getOrNull and so an empty string. For
                                // example, a pattern with one group and amountGroup 2 has
                                // groupValues of size 2, so the amount shows as empty. A group
                                // that did not take part in the match also yields an empty string.
                                val amt = m?.groupValues?.getOrNull(matched.amountGroup) ?: ""
                                val mer = m?.groupValues?.getOrNull(matched.merchantGroup) ?: ""
                                "命中规则：${matched.name}\n金额：$amt  商户：$mer"
                            } catch (_: Exception) { "命中规则：${matched.name}（提取失败）" }
                        } else "无匹配规则"
                    }) { testLabel() }
                    // The result lives inside the non-blank branch, so clearing the input hides it
                    // without resetting it.
                    if (testResult.isNotBlank()) Text(testResult, style = MaterialTheme.typography.bodySmall)
                }
                HorizontalDivider(Modifier.padding(vertical = 8.dp))
                // The height is capped at 360dp, and a longer list scrolls inside that space.
                LazyColumn(Modifier.heightIn(max = 360.dp)) {
                    items(rules) { r ->
                        ListItem(
                            headlineContent = { Text(r.name) },
                            supportingContent = { Text(if (r.platform.isBlank()) "通用" else r.platform) },
                            trailingContent = {
                                Row {
                                    Switch(checked = r.enabled, onCheckedChange = SmsRuleEnabledToggle(vm, r))
                                    IconButton(onClick = { editRule = r }) { editIcon() }
                                    // The delete goes straight to the view model, with no
                                    // confirmation step in this dialog.
                                    IconButton(onClick = { vm.deleteSmsRule(r) }) { deleteIcon() }
                                }
                            }
                        )
                    }
                }
            }
        }
    )
    // Both flags are cleared on dismiss and on save, so the editor leaves composition. On
    // reopening, its remembered fields are seeded again from whichever rule is now in editRule.
    if (showAdd || editRule != null) {
        SmsRuleEditDialog(
            entity = editRule,
            onDismiss = { showAdd = false; editRule = null },
            onSave = { r -> vm.upsertSmsRule(r); showAdd = false; editRule = null }
        )
    }
}

/**
 * A null entity means a new rule. Each field is remembered without a key, so its seed is read only
 * when the dialog first enters composition.
 */
@Composable
fun SmsRuleEditDialog(entity: SmsRuleEntity?, onDismiss: () -> Unit, onSave: (SmsRuleEntity) -> Unit) {
    var name by remember { mutableStateOf(entity?.name ?: "") }
    var platform by remember { mutableStateOf(entity?.platform ?: "") }
    var regex by remember { mutableStateOf(entity?.regexPattern ?: "") }
    // The numeric fields are kept as strings so any partial input can be typed. On save,
    // toIntOrNull falls back to 1, 2 and 100, so an amount group of "" becomes 1 and a priority of
    // "abc" becomes 100.
    var amountGroup by remember { mutableStateOf((entity?.amountGroup ?: 1).toString()) }
    var merchantGroup by remember { mutableStateOf((entity?.merchantGroup ?: 2).toString()) }
    // Only the two chips below change this value. An existing rule holding some other string shows
    // neither chip selected, and that string is saved unchanged unless a chip is tapped.
    var typeDefault by remember { mutableStateOf(entity?.typeDefault ?: "expense") }
    var priority by remember { mutableStateOf((entity?.priority ?: 100).toString()) }
    var sample by remember { mutableStateOf(entity?.sampleSms ?: "") }
    
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = {
                // Nothing is saved while the name or pattern is blank; the dialog stays open.
                if (name.isBlank() || regex.isBlank()) return@TextButton
                onSave(
                    SmsRuleEntity(
                        id = entity?.id ?: 0L,
                        name = name,
                        enabled = entity?.enabled ?: true,
                        platform = platform,
                        regexPattern = regex,
                        amountGroup = amountGroup.toIntOrNull() ?: 1,
                        merchantGroup = merchantGroup.toIntOrNull() ?: 2,
                        typeDefault = typeDefault,
                        priority = priority.toIntOrNull() ?: 100,
                        sampleSms = sample,
                        createdAt = entity?.createdAt ?: System.currentTimeMillis()
                    )
                )
            }) { saveLabel() }
        },
        dismissButton = { TextButton(onClick = onDismiss) { dismissLabel() } },
        title = { Text(if (entity == null) "新增短信规则" else "编辑规则") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedTextField(value = name, onValueChange = { name = it }, modifier = Modifier.fillMaxWidth(), label = { nameLabel() })
                OutlinedTextField(value = platform, onValueChange = { platform = it }, modifier = Modifier.fillMaxWidth(), label = { platformLabel() })
                OutlinedTextField(value = regex, onValueChange = { regex = it }, modifier = Modifier.fillMaxWidth(), label = { regexLabel() }, maxLines = 4)
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                    // These fields accept any text; the value is checked only when it is parsed on
                    // save.
                    OutlinedTextField(value = amountGroup, onValueChange = { amountGroup = it }, modifier = Modifier.weight(1f), label = { amountGroupLabel() })
                    OutlinedTextField(value = merchantGroup, onValueChange = { merchantGroup = it }, modifier = Modifier.weight(1f), label = { merchantGroupLabel() })
                }
                Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                    Text("默认类型：")
                    // Both chips read the same string, so selecting one deselects the other.
                    FilterChip(selected = typeDefault == "expense", onClick = { typeDefault = "expense" }, label = { expenseLabel() })
                    Spacer(Modifier.width(8.dp))
                    FilterChip(selected = typeDefault == "income", onClick = { typeDefault = "income" }, label = { incomeLabel() })
                }
                OutlinedTextField(value = priority, onValueChange = { priority = it }, modifier = Modifier.fillMaxWidth(), label = { priorityLabel() })
                // The sample is only stored with the rule. The test box in SmsRulesSheet uses its
                // own separate input.
                OutlinedTextField(value = sample, onValueChange = { sample = it }, modifier = Modifier.fillMaxWidth(), label = { sampleLabel() }, maxLines = 3)
            }
        }
    )
}

// Labels and icons of the two dialogs above.
@Composable internal fun closeLabel() { Text("关闭") }
@Composable internal fun addIcon() { Icon(Icons.Default.Add, "新增") }
@Composable internal fun testSmsLabel() { Text("粘贴短信测试规则") }
@Composable internal fun testLabel() { Text("测试") }
@Composable internal fun editIcon() { Icon(Icons.Default.Edit, "编辑") }
@Composable internal fun deleteIcon() { Icon(Icons.Default.Delete, "删除") }
@Composable internal fun saveLabel() { Text("保存") }
@Composable internal fun dismissLabel() { Text("取消") }
@Composable internal fun nameLabel() { Text("规则名称") }
@Composable internal fun platformLabel() { Text("平台（留空为通用）") }
@Composable internal fun regexLabel() { Text("正则表达式") }
@Composable internal fun amountGroupLabel() { Text("金额分组") }
@Composable internal fun merchantGroupLabel() { Text("商户分组") }
@Composable internal fun expenseLabel() { Text("支出") }
@Composable internal fun incomeLabel() { Text("收入") }
@Composable internal fun priorityLabel() { Text("优先级(数值越小越先匹配)") }
@Composable internal fun sampleLabel() { Text("示例短信") }

// State of SmsRulesSheet and SmsRuleEditDialog, read and written by the SmsRule* pieces.
internal fun smsRulesList(rules: State<List<SmsRuleEntity>>): List<SmsRuleEntity> = rules.value
/**
 * Each setter writes .value directly, which notifies readers of that state just as the delegated
 * assignments in the composables above do.
 */
internal fun setSmsRulesShowAdd(showAdd: MutableState<Boolean>, value: Boolean) { showAdd.value = value }
internal fun setSmsRulesEditRule(editRule: MutableState<SmsRuleEntity?>, value: SmsRuleEntity?) { editRule.value = value }
internal fun smsRulesTestSms(testSms: MutableState<String>): String = testSms.value
internal fun setSmsRulesTestSms(testSms: MutableState<String>, value: String) { testSms.value = value }
internal fun setSmsRulesTestResult(testResult: MutableState<String>, value: String) { testResult.value = value }
/**
 * The dialog's numeric fields also pass through these pairs as raw strings; none of them parses or
 * checks the text.
 */
internal fun ruleDialogName(name: MutableState<String>): String = name.value
internal fun setRuleDialogName(name: MutableState<String>, value: String) { name.value = value }
internal fun ruleDialogPlatform(platform: MutableState<String>): String = platform.value
internal fun setRuleDialogPlatform(platform: MutableState<String>, value: String) { platform.value = value }
internal fun ruleDialogRegex(regex: MutableState<String>): String = regex.value
internal fun setRuleDialogRegex(regex: MutableState<String>, value: String) { regex.value = value }
internal fun ruleDialogAmountGroup(amountGroup: MutableState<String>): String = amountGroup.value
internal fun setRuleDialogAmountGroup(amountGroup: MutableState<String>, value: String) { amountGroup.value = value }
internal fun ruleDialogMerchantGroup(merchantGroup: MutableState<String>): String = merchantGroup.value
internal fun setRuleDialogMerchantGroup(merchantGroup: MutableState<String>, value: String) { merchantGroup.value = value }
internal fun ruleDialogTypeDefault(typeDefault: MutableState<String>): String = typeDefault.value
internal fun setRuleDialogTypeDefault(typeDefault: MutableState<String>, value: String) { typeDefault.value = value }
internal fun ruleDialogPriority(priority: MutableState<String>): String = priority.value
internal fun setRuleDialogPriority(priority: MutableState<String>, value: String) { priority.value = value }
internal fun ruleDialogSample(sample: MutableState<String>): String = sample.value
internal fun setRuleDialogSample(sample: MutableState<String>, value: String) { sample.value = value }
