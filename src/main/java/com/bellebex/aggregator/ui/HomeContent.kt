/*
 * The home screen reads homeState from the view model and shows month switching, the month's
 * totals and budget, and the bill list; every change goes back through vm calls. Local remembered
 * flags decide which dialog is up: bill actions, manual entry, month picker, SMS import or
 * permission help. Tapping a bill opens an action dialog, and its edit step reuses the
 * manual-entry dialog with manualBill set. File import uses the system document picker, while SMS
 * import first checks READ_SMS and asks for it if needed.
 */
package com.bellebex.aggregator.ui

import android.Manifest
import android.content.pm.PackageManager
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowLeft
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import androidx.navigation.NavHostController
import com.bellebex.aggregator.data.db.entity.BillEntity
import com.bellebex.aggregator.ui.home.BillItemCloseDialogAction
import com.bellebex.aggregator.ui.home.BillItemDeleteAction
import com.bellebex.aggregator.ui.home.BillItemEditAction
import com.bellebex.aggregator.ui.home.ImportResultToast
import com.bellebex.aggregator.ui.home.MonthDecrementAction
import com.bellebex.aggregator.ui.home.MonthIncrementAction
import com.bellebex.aggregator.ui.home.ResetToCurrentAction
import com.bellebex.aggregator.ui.home.SelectYearMonthAction
import com.bellebex.aggregator.ui.home.SmsPermissionHelpDismissAction
import com.bellebex.aggregator.ui.home.SmsPermissionSettingsAction
import com.bellebex.aggregator.ui.home.YearDecrementAction
import com.bellebex.aggregator.ui.home.YearIncrementAction
import com.bellebex.aggregator.ui.home.YearMonthConfirmAction
import com.bellebex.aggregator.ui.home.YearMonthLabel
import com.bellebex.aggregator.ui.manual.ManualEntryDialog
import com.bellebex.aggregator.ui.sms.SmsImportDialog
import com.bellebex.aggregator.ui.theme.ExpenseColor
import com.bellebex.aggregator.ui.theme.IncomeColor
import com.bellebex.aggregator.util.DateUtils
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 记账首页：月份切换、本月收支与预算、待分类入口、账单列表，以及手动记账、文件导入、短信导入。
 */
@Composable
fun HomeContent(vm: MainViewModel, padding: PaddingValues, navController: NavHostController) {
    // Used for the READ_SMS check, the import toast and the settings action.
    val context = LocalContext.current
    // A delegated read: every access to a state field tracks homeState, so each new emission
    // recomposes the screen.
    val state by vm.homeState.collectAsState()

    var showMonthPicker by remember { mutableStateOf(false) }
    // 点击账单后的操作对话框
    val showEditDialog = remember { mutableStateOf(false) }
    // Kept after the dialog closes; the action dialog shows only while showEditDialog is also
    // true.
    var selectedBill by remember { mutableStateOf<BillEntity?>(null) }
    // 手动记账对话框：manualBill 为 null 时新增，否则编辑该账单
    var showManualEntry by remember { mutableStateOf(false) }
    var manualBill by remember { mutableStateOf<BillEntity?>(null) }
    var showSmsImport by remember { mutableStateOf(false) }
    // Kept as a MutableState holder, like showEditDialog, because helper actions such as
    // SmsPermissionHelpDismissAction take the holder and set it themselves.
    val showSmsPermissionHelp = remember { mutableStateOf(false) }

    // OpenMultipleDocuments returns an empty list when the user cancels, and the guard skips the
    // import then; the string "auto" goes to importFiles unchanged, and ImportResultToast reports
    // the result.
    val importLauncher = rememberLauncherForActivityResult(ActivityResultContracts.OpenMultipleDocuments()) { uris ->
        if (uris.isNotEmpty()) vm.importFiles(uris, "auto", ImportResultToast(context))
    }
    // 未授权时先向系统申请；被拒绝则弹出说明，引导去系统设置开启
    val smsPermissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) showSmsImport = true else showSmsPermissionHelp.value = true
    }

    Column(Modifier.fillMaxSize().padding(padding)) {
        Row(Modifier.fillMaxWidth(), Arrangement.Center, Alignment.CenterVertically) {
            // prevMonth and nextMonth change the month in the view model; the title, totals and
            // list follow through homeState.
            IconButton(onClick = { vm.prevMonth() }) { Icon(Icons.AutoMirrored.Filled.KeyboardArrowLeft, "上个月") }
            TextButton(onClick = { showMonthPicker = true }) {
                Text("${state.year}年${state.month}月", style = MaterialTheme.typography.titleMedium)
            }
            IconButton(onClick = { vm.nextMonth() }) { Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, "下个月") }
        }

        Card(Modifier.fillMaxWidth().padding(horizontal = 12.dp)) {
            Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                Row(Modifier.fillMaxWidth(), Arrangement.SpaceBetween) {
                    // %.2f formats in the default locale, so the decimal separator may be a comma.
                    Text("收入 ¥%.2f".format(state.totalIncome), color = IncomeColor)
                    Text("支出 ¥%.2f".format(state.totalExpense), color = ExpenseColor)
                }
                if (state.budgetEnabled) {
                    // The fraction of the budget spent, with a limit of 0 or less giving 0 to
                    // avoid a division by zero. Example: expense 1500 with limit 2000 gives 0.75,
                    // shown as 75%.
                    val used = if (state.budgetLimit > 0) state.totalExpense / state.budgetLimit else 0.0
                    Text("预算 ¥%.2f，已用 %.0f%%".format(state.budgetLimit, used * 100), style = MaterialTheme.typography.bodySmall)
                    // The bar is clamped to 0..1: at 2500 of 2000 the text reads 125% while the
                    // bar is simply full.
                    LinearProgressIndicator(progress = { used.toFloat().coerceIn(0f, 1f) }, modifier = Modifier.fillMaxWidth())
                }
            }
        }

        Row(Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 4.dp), Arrangement.spacedBy(8.dp), Alignment.CenterVertically) {
            // manualBill is cleared first so the dialog opens as a new entry.
            OutlinedButton(onClick = { manualBill = null; showManualEntry = true }) { Text("记一笔") }
            // No file type filter is applied here; any document can be picked.
            OutlinedButton(onClick = { importLauncher.launch(arrayOf("*/*")) }) { Text("导入账单") }
            OutlinedButton(onClick = {
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_SMS) == PackageManager.PERMISSION_GRANTED) {
                    showSmsImport = true
                } else {
                    smsPermissionLauncher.launch(Manifest.permission.READ_SMS)
                }
            }) { Text("短信导入") }
        }

        // CategorizeBatch is reached only from this button, not from the bottom bar.
        TextButton(
            onClick = { navController.navigate(Screen.CategorizeBatch.route) },
            modifier = Modifier.padding(horizontal = 4.dp)
        ) { Text("待分类 ${state.uncategorizedCount} 条") }

        // weight(1f) gives the list the space left below the header rows, so the list scrolls
        // instead of pushing them off screen.
        LazyColumn(Modifier.fillMaxWidth().weight(1f)) {
            // Keying by bill id keeps row identity stable when bills are added or removed.
            items(state.bills, key = { it.id }) { bill ->
                val sign = if (bill.type == "income") "+" else "-"
                // The headline falls back to the category when the counterparty is blank, matching
                // the dialog title.
                ListItem(
                    headlineContent = { Text(bill.counterparty.ifBlank { bill.category }) },
                    supportingContent = { Text("${bill.category} · ${formatBillTime(bill.date)}") },
                    trailingContent = {
                        Text("$sign¥%.2f".format(bill.amount), color = if (bill.type == "income") IncomeColor else ExpenseColor)
                    },
                    modifier = Modifier.clickable { selectedBill = bill; showEditDialog.value = true }
                )
            }
        }
    }

    // Copied to a local val so that the non-null smart cast holds inside the dialog lambdas; a
    // delegated var cannot be smart cast.
    val bill = selectedBill
    if (showEditDialog.value && bill != null) {
        // Edit hands the bill to the manual-entry dialog by setting manualBill and
        // showManualEntry; each action helper also receives showEditDialog.
        AlertDialog(
            onDismissRequest = BillItemCloseDialogAction(showEditDialog),
            title = { Text(bill.counterparty.ifBlank { bill.category }) },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    Text("金额：¥%.2f（${if (bill.type == "income") "收入" else "支出"}）".format(bill.amount))
                    Text("分类：${bill.category}")
                    Text("时间：${formatBillTime(bill.date)}")
                    if (bill.note.isNotBlank()) Text("备注：${bill.note}")
                }
            },
            confirmButton = {
                TextButton(onClick = BillItemEditAction({ manualBill = bill; showManualEntry = true }, showEditDialog)) { Text("编辑") }
            },
            dismissButton = {
                Row {
                    // Delete calls vm.deleteBill with only the bill's id.
                    TextButton(onClick = BillItemDeleteAction({ vm.deleteBill(bill.id) }, showEditDialog)) { Text("删除") }
                    TextButton(onClick = BillItemCloseDialogAction(showEditDialog)) { Text("关闭") }
                }
            }
        )
    }

    if (showManualEntry) {
        // Closing also clears manualBill, so the bill is not kept after the dialog is gone.
        ManualEntryDialog(entity = manualBill, vm = vm, onDismiss = { showManualEntry = false; manualBill = null })
    }

    if (showMonthPicker) {
        // The picker starts at the month on screen; confirming calls jumpToMonth and closes it,
        // while cancelling changes nothing.
        YearMonthPickerDialog(
            year = state.year,
            month = state.month,
            onConfirm = { y, m -> vm.jumpToMonth(y, m); showMonthPicker = false },
            onDismiss = { showMonthPicker = false }
        )
    }

    if (showSmsImport) {
        // SmsImportDialog calls the trailing lambda to hide itself.
        SmsImportDialog(vm) { showSmsImport = false }
    }

    if (showSmsPermissionHelp.value) {
        // Shown after the system permission request is denied; 去设置 runs
        // SmsPermissionSettingsAction with the context and the flag holder.
        AlertDialog(
            onDismissRequest = SmsPermissionHelpDismissAction(showSmsPermissionHelp),
            title = { Text("需要短信权限") },
            text = { Text("短信导入需要读取短信的权限，请在系统设置中为本应用开启「短信」权限后重试。") },
            confirmButton = { TextButton(onClick = SmsPermissionSettingsAction(context, showSmsPermissionHelp)) { Text("去设置") } },
            dismissButton = { TextButton(onClick = SmsPermissionHelpDismissAction(showSmsPermissionHelp)) { Text("取消") } }
        )
    }
}

/**
 * 年月选择：年、月可逐一加减，也可直接点选所选年份的某个月；确定后跳到该月。
 */
@Composable
private fun YearMonthPickerDialog(year: Int, month: Int, onConfirm: (Int, Int) -> Unit, onDismiss: () -> Unit) {
    // Today's year and month are read once per dialog and passed to YearIncrementAction and to the
    // 本月 reset.
    val (currentYear, currentMonth) = remember { DateUtils.getCurrentYearMonth() }
    // Local copies of the shown year and month; changes stay here until confirm, so cancelling
    // leaves the home month as it was.
    val selectedYear = remember { mutableStateOf(year) }
    val selectedMonth = remember { mutableStateOf(month) }

    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("选择月份") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Row(Modifier.fillMaxWidth(), Arrangement.Center, Alignment.CenterVertically) {
                    IconButton(onClick = YearDecrementAction(selectedYear)) { Icon(Icons.AutoMirrored.Filled.KeyboardArrowLeft, "上一年") }
                    Text("${selectedYear.value}年")
                    IconButton(onClick = YearIncrementAction(currentYear, selectedYear)) { Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, "下一年") }
                }
                Row(Modifier.fillMaxWidth(), Arrangement.Center, Alignment.CenterVertically) {
                    // Both month step actions also get selectedYear, not only selectedMonth.
                    IconButton(onClick = MonthDecrementAction(selectedMonth, selectedYear)) { Icon(Icons.AutoMirrored.Filled.KeyboardArrowLeft, "上一月") }
                    Text("${selectedMonth.value}月")
                    IconButton(onClick = MonthIncrementAction(selectedMonth, selectedYear)) { Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, "下一月") }
                }
                (1..12).chunked(3).forEach { row ->
                    Row(Modifier.fillMaxWidth(), Arrangement.SpaceEvenly) {
                        // Twelve months laid out in four rows of three: chunked(3) splits 1..12
                        // into [1,2,3], [4,5,6], [7,8,9] and [10,11,12].
                        row.forEach { m ->
                            TextButton(onClick = SelectYearMonthAction(selectedYear.value, m, selectedYear, selectedMonth)) {
                                YearMonthLabel(selectedYear.value, m)
                            }
                        }
                    }
                }
            }
        },
        confirmButton = {
            TextButton(onClick = YearMonthConfirmAction(onConfirm, selectedYear, selectedMonth)) { Text("确定") }
        },
        dismissButton = {
            Row {
                // 本月 only resets the selection to today's month; 确定 is still needed to jump there.
                TextButton(onClick = ResetToCurrentAction(currentYear, currentMonth, selectedYear, selectedMonth)) { Text("本月") }
                TextButton(onClick = onDismiss) { Text("取消") }
            }
        }
    )
}

/**
 * Builds a new SimpleDateFormat on each call and uses the device locale and time zone; for
 * example, month 3, day 7 at 14:05 shows as 03-07 14:05.
 */
private fun formatBillTime(ms: Long): String = SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(Date(ms))
