/*
 * Tracks the displayed year and month and turns them into a home-screen state stream, while
 * mirroring repository lists as shared state flows. Write operations launch coroutines on
 * viewModelScope and hand off to BillRepository. CSV/XLSX files and SMS messages go through the
 * same steps: parse them, apply the enabled auto rules to choose a category, then insert only
 * bills that are new. The resulting counts go back through callbacks on the main thread. The
 * constructor sets the current month first, then seeds preset categories and SMS rules in the
 * background.
 */
package com.bellebex.aggregator.ui

import android.app.Application
import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.provider.Telephony
import android.widget.Toast
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.bellebex.aggregator.data.db.dao.CategoryStat
import com.bellebex.aggregator.data.db.dao.MerchantStat
import com.bellebex.aggregator.data.db.dao.MonthlySummary
import com.bellebex.aggregator.data.db.dao.MonthlyTrendItem
import com.bellebex.aggregator.data.db.dao.PlatformStat
import com.bellebex.aggregator.data.db.entity.ActivityEntity
import com.bellebex.aggregator.data.db.entity.AutoRuleEntity
import com.bellebex.aggregator.data.db.entity.BillEntity
import com.bellebex.aggregator.data.db.entity.BudgetEntity
import com.bellebex.aggregator.data.db.entity.CategoryEntity
import com.bellebex.aggregator.data.db.entity.SmsRuleEntity
import com.bellebex.aggregator.data.repository.BillDeduplicator
import com.bellebex.aggregator.data.repository.BillRepository
import com.bellebex.aggregator.util.AutoCategoryEngine
import com.bellebex.aggregator.util.BackupManager
import com.bellebex.aggregator.util.CsvParseResult
import com.bellebex.aggregator.util.CsvParser
import com.bellebex.aggregator.util.DateUtils
import com.bellebex.aggregator.util.ExcelExporter
import com.bellebex.aggregator.util.SmsParseResult
import com.bellebex.aggregator.util.SmsParser
import com.bellebex.aggregator.util.XlsxParser
import java.nio.charset.Charset
import java.util.Locale
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

/**
 * Gets the application and repository by injection; repo is internal, so other code in the same
 * module can reach it directly.
 */
class MainViewModel @Inject constructor(
    app: Application,
    internal val repo: BillRepository
) : AndroidViewModel(app) {

    // ── 当前显示月份 ──────────────────────────────────────────────
    private val _year = MutableStateFlow(0)
    /**
     * Both values are set in init, before any collector can subscribe. prevMonth and nextMonth
     * keep the month within 1..12, but jumpToMonth stores whatever it is given.
     */
    private val _month = MutableStateFlow(0)

    // 月份尚未初始化（为 0）时不查询
    val homeState: StateFlow<HomeUiState> = UnsetMonthFilterFlow(combine(_year, _month) { y, m -> y to m })
        .flatMapLatest { (y, m) ->
            val (start, end) = DateUtils.getMonthRange(y, m)
            // flatMapLatest cancels the previous month's inner flow whenever the pair changes.
            // Going back from January 2024 sets the year first, so combine may briefly see (2023,
            // 1) before (2023, 12); the stale query is dropped when the next pair arrives.
            HomeStateMappedFlow(repo.getAllBills(), this@MainViewModel, y, m, start, end)
        }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), HomeUiState())

    /**
     * Each list starts as an empty list until the database first emits. The upstream is kept alive
     * for 5 seconds after the last collector leaves, so brief screen changes do not restart the
     * query.
     */
    val allBills      = repo.getAllBills().stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())
    val allCategories = repo.getAllCategories().stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())
    val allSmsRules   = repo.getAllSmsRules().stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())
    val allAutoRules  = repo.getAllAutoRules().stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())
    val allActivities = repo.getAllActivities().stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    /**
     * Runs after all the property initializers above, so homeState already exists when the month
     * is set.
     */
    init {
        val (y, m) = DateUtils.getCurrentYearMonth()
        _year.value = y; _month.value = m
        viewModelScope.launch {
            // Categories are seeded before SMS rules, one after the other inside a single
            // coroutine.
            repo.initPresetCategories()
            repo.initSmsRules()
        }
    }

    // ── 月份导航 ──────────────────────────────────────────────────
    fun prevMonth() {
        // Wraps across the year boundary: month 1 of 2024 becomes month 12 of 2023.
        if (_month.value == 1) { _year.value--; _month.value = 12 }
        else _month.value--
    }
    fun nextMonth() {
        // Month 12 of 2023 becomes month 1 of 2024.
        if (_month.value == 12) { _year.value++; _month.value = 1 }
        else _month.value++
    }
    /**
     * Performs no range check; an out-of-range month goes straight to DateUtils.getMonthRange.
     */
    fun jumpToMonth(year: Int, month: Int) { _year.value = year; _month.value = month }

    // ── 账单 CRUD ─────────────────────────────────────────────────
    fun addBill(bill: BillEntity) = viewModelScope.launch {
        // Enabled rules are fetched fresh for each add, so a rule changed a moment ago takes
        // effect right away.
        val rules = repo.getEnabledAutoRules()
        // The category engine gets the bill as passed in, not the copy with the normalized amount.
        val normalized = bill.copy(
            amount = BillDeduplicator.normalizeAmount(bill.amount),
            category = AutoCategoryEngine.apply(bill, rules)
        )
        repo.insertBill(normalized)
    }

    fun updateBill(bill: BillEntity) = viewModelScope.launch {
        // Editing only normalizes the amount and stamps updatedAt; auto rules are not applied
        // again, so a manual category stays as it is.
        val normalized = bill.copy(
            amount = BillDeduplicator.normalizeAmount(bill.amount),
            updatedAt = System.currentTimeMillis()
        )
        repo.updateBill(normalized)
    }

    fun deleteBill(id: Long) = viewModelScope.launch { repo.deleteBill(id) }

    fun categorizeBill(bill: BillEntity, category: String) = viewModelScope.launch {
        repo.updateBill(bill.copy(category = category))
    }

    fun categorizeBillAsOther(bill: BillEntity) = viewModelScope.launch {
        // Uses the fixed category name "其他" instead of one chosen by the user.
        repo.updateBill(bill.copy(category = "其他"))
    }

    // ── CSV / XLSX 导入 ───────────────────────────────────────────
    fun importCsv(uri: Uri, platform: String = "auto", onResult: (ImportResult) -> Unit) = importFiles(listOf(uri), platform, onResult)

    /**
     * Runs on the IO dispatcher. Each file is parsed inside runCatching, so one bad file does not
     * stop the rest. Inserts happen outside runCatching, so a database error ends up in the outer
     * catch instead.
     */
    fun importFiles(uris: List<Uri>, platform: String = "auto", onResult: (ImportResult) -> Unit) = viewModelScope.launch(Dispatchers.IO) {
        val context = getApplication<Application>()
        try {
            val rules = repo.getEnabledAutoRules()
            var total = 0; var dup = 0; var fail = 0; var fileCount = 0
            var firstError: String? = null
            // distinct() makes sure a URI picked twice is imported only once.
            uris.distinct().forEach { uri ->
                runCatching { parseImportFile(context, uri, platform) }
                    .onFailure {
                        // A thrown parse error counts as one failed file; only the first error
                        // message is kept for the report.
                        fail++
                        if (firstError == null) firstError = it.message ?: "文件解析失败"
                    }
                    .onSuccess { parsed ->
                        if (parsed.second != null) {
                            // A parser that returns an error message instead of a result also
                            // counts as one failed file.
                            fail++
                            if (firstError == null) firstError = parsed.second
                            return@onSuccess
                        }
                        // Counts files that parsed without an error message, even if none of their
                        // rows turn into bills.
                        fileCount++
                        val r = parsed.first ?: return@onSuccess
                        // Row-level failures go into the same counter as whole-file failures, so
                        // the final fail count mixes both.
                        fail += r.failed
                        r.bills.forEach { bill ->
                            val entity = bill.copy(category = AutoCategoryEngine.apply(bill, rules))
                            // insertImportedBillIfNew returns false for a bill that is already
                            // stored. For example, re-importing the same file gives total 0 and
                            // dup equal to its bill count.
                            if (repo.insertImportedBillIfNew(entity)) total++ else dup++
                        }
                    }
            }
            withContext(Dispatchers.Main) {
                reportImportResult(onResult, total, dup, fail, fileCount, firstError)
            }
        } catch (err: Exception) {
            withContext(Dispatchers.Main) {
                importFilesFailure(onResult, uris, err)
            }
        }
    }

    /**
     * Returns a pair in which exactly one side is non-null on every path: either a parse result or
     * an error message for the user.
     */
    private fun parseImportFile(context: Context, uri: Uri, requestedPlatform: String): Pair<CsvParseResult?, String?> {
        var displayName = ""
        var size = -1L
        // Reads the display name and size from the content provider; the query may return null,
        // and then both defaults are kept.
        context.contentResolver.query(uri, null, null, null, null)?.use { cursor ->
            val nameIndex = cursor.getColumnIndex(android.provider.OpenableColumns.DISPLAY_NAME)
            val sizeIndex = cursor.getColumnIndex(android.provider.OpenableColumns.SIZE)
            if (cursor.moveToFirst()) {
                // The name is lowercased so the extension checks below ignore case, for example
                // "Bill.XLSX".
                if (nameIndex >= 0) displayName = cursor.getString(nameIndex)?.lowercase(Locale.ROOT) ?: ""
                if (sizeIndex >= 0 && !cursor.isNull(sizeIndex)) size = cursor.getLong(sizeIndex)
            }
        }
        // Falls back to the last path segment when the provider gives no name.
        if (displayName.isEmpty()) displayName = uri.lastPathSegment?.lowercase(Locale.ROOT) ?: ""
        // The check for ".xls" does not match ".xlsx", because the last character differs.
        if (displayName.endsWith(".xls")) return null to "不支持旧版 .xls，请导出为 .xlsx 或 .csv"
        // The limit is 104,857,600 bytes. An unknown size (-1) passes this check.
        if (size > 100L * 1024 * 1024) return null to "账单文件超过 100MB，已拒绝读取"

        // use closes the stream on both the return and the exception paths.
        val stream = context.contentResolver.openInputStream(uri) ?: return null to "无法读取所选文件"
        stream.use { input ->
            return if (displayName.endsWith(".xlsx")) {
                val parsed = XlsxParser.parse(input, requestedPlatform)
                // An empty result is treated as unrecognized only when no rows failed; if some
                // rows failed, the result is returned so those failures get counted.
                if (parsed.bills.isEmpty() && parsed.failed == 0) null to "未识别到微信或支付宝 XLSX 账单" else parsed to null
            } else {
                // The whole file is read into memory before it is decoded and split into lines.
                val lines = decodeBillText(input.readBytes()).lines()
                // An explicit platform skips detection. Otherwise the headers are checked for the
                // Alipay pair first, then the WeChat pair.
                val platform = when {
                    requestedPlatform != "auto" -> requestedPlatform
                    lines.any { it.contains("交易分类") && it.contains("收/支") } -> "alipay"
                    lines.any { it.contains("交易类型") && it.contains("交易对方") } -> "wechat"
                    else -> "unknown"
                }
                when (platform) {
                    "alipay" -> CsvParser.parseAlipay(lines) to null
                    "wechat" -> CsvParser.parseWechat(lines) to null
                    else -> null to "未识别到微信或支付宝 CSV 账单"
                }
            }
        }
    }

    /**
     * Decodes the same bytes as UTF-8 and as GB18030 and keeps the more plausible text. A tie goes
     * to UTF-8. The BOM is stripped only from the UTF-8 version.
     */
    private fun decodeBillText(bytes: ByteArray): String {
        val utf8 = String(bytes, Charsets.UTF_8).removePrefix("\uFEFF")
        val gb = String(bytes, Charset.forName("GB18030"))
        val utf8Score = decodeBillTextScore(utf8)
        val gbScore = decodeBillTextScore(gb)
        return if (gbScore > utf8Score) gb else utf8
    }

    private fun decodeBillTextScore(text: String): Int {
        val keywords = listOf("交易时间", "交易对方", "收/支", "金额")
        // Each keyword found adds 10, and each U+FFFD replacement character takes away 1. For
        // example, a GB-encoded file might score 40 as GB18030 but −50 as UTF-8 with 50 bad
        // characters, so GB18030 wins.
        return keywords.count { text.contains(it) } * 10 - text.count { it == '\uFFFD' }
    }

    // ── 短信扫描 ─────────────────────────────────────────────────
    fun scanSms(startMs: Long, endMs: Long, onResult: (List<Pair<SmsParseResult, Long>>) -> Unit) =
        viewModelScope.launch(Dispatchers.IO) {
            // Any exception, including a SecurityException when SMS access is denied, ends with an
            // empty list and no error is reported.
            try {
                val ctx = getApplication<Application>()
                val cr: ContentResolver = ctx.contentResolver
                val rules = repo.getEnabledSmsRules()

                val smsUri = Telephony.Sms.CONTENT_URI
                val projection = arrayOf(Telephony.Sms._ID, Telephony.Sms.BODY, Telephony.Sms.DATE)
                // BETWEEN includes both endpoints; the bounds are passed as string arguments.
                val selection = "${Telephony.Sms.DATE} BETWEEN ? AND ?"
                val selArgs = arrayOf(startMs.toString(), endMs.toString())
                val results = mutableListOf<Pair<SmsParseResult, Long>>()
                // Newest messages come first, so results keep the same order.
                val cursor = cr.query(smsUri, projection, selection, selArgs, "${Telephony.Sms.DATE} DESC")

                cursor?.use {
                    val idIdx = it.getColumnIndexOrThrow(Telephony.Sms._ID)
                    val bodyIdx = it.getColumnIndexOrThrow(Telephony.Sms.BODY)
                    val dateIdx = it.getColumnIndexOrThrow(Telephony.Sms.DATE)
                    while (it.moveToNext()) {
                        val id = it.getLong(idIdx)
                        // A null body becomes an empty string so the parser always gets text.
                        val body = it.getString(bodyIdx) ?: ""
                        val date = it.getLong(dateIdx)
                        val result = SmsParser.parse(body, date, id, rules)
                        // Keeps only messages that matched a rule and produced a bill; each result
                        // is paired with its message id.
                        if (result.matched && result.bill != null) {
                            results.add(result to id)
                        }
                    }
                }
                withContext(Dispatchers.Main) { onResult(results) }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) { onResult(emptyList()) }
            }
        }

    fun importSmsResults(results: List<SmsParseResult>, onResult: (ImportResult) -> Unit) = viewModelScope.launch(Dispatchers.IO) {
        val rules = repo.getEnabledAutoRules()
        var total = 0; var dup = 0; var fail = 0
        results.forEach { result ->
            val bill = result.bill ?: run { fail++; return@forEach }
            val entity = bill.copy(category = AutoCategoryEngine.apply(bill, rules))
            // Deduplication works the same way as in file import, so a message already imported
            // from a file is counted as a duplicate.
            if (repo.insertImportedBillIfNew(entity)) total++ else dup++
        }
        withContext(Dispatchers.Main) { importSmsResultsReport(onResult, total, dup, fail) }
    }

    // ── Excel 导出 ────────────────────────────────────────────────
    fun exportExcel(filePath: String, startMs: Long, endMs: Long, onResult: (Boolean) -> Unit) =
        viewModelScope.launch(Dispatchers.IO) {
            // Takes a single snapshot of bills in the range, not a live flow.
            val bills = repo.getBillsByDateRangeOnce(startMs, endMs)
            val ok = ExcelExporter.export(bills, filePath)
            withContext(Dispatchers.Main) { onResult(ok) }
        }

    // ── 分类管理 ──────────────────────────────────────────────────
    fun addCategory(name: String, type: String) = viewModelScope.launch {
        // Categories added by the user are always marked as not preset.
        repo.insertCategory(CategoryEntity(name = name, type = type, isPreset = false))
    }
    fun updateCategory(cat: CategoryEntity) =
        viewModelScope.launch { repo.updateCategory(cat) }
    fun deleteCategory(id: Long) = viewModelScope.launch { repo.deleteCategory(id) }

    // ── 短信规则管理 ─────────────────────────────────────────────
    fun upsertSmsRule(rule: SmsRuleEntity) = viewModelScope.launch { repo.upsertSmsRule(rule) }
    fun deleteSmsRule(rule: SmsRuleEntity) = viewModelScope.launch { repo.deleteSmsRule(rule) }
    /**
     * Flips the enabled flag on a copy; the rule passed in is left unchanged.
     */
    fun toggleSmsRule(rule: SmsRuleEntity) = viewModelScope.launch {
        repo.updateSmsRule(rule.copy(enabled = !rule.enabled))
    }

    // ── 自动分类规则管理 ──────────────────────────────────────────
    fun upsertAutoRule(rule: AutoRuleEntity) = viewModelScope.launch {
        // The upsert finishes before the rules are applied again, so the new or edited rule is
        // included.
        repo.upsertAutoRule(rule)
        applyAutoRulesToUncategorized()
    }
    /**
     * Deleting a rule does not change categories already assigned by it.
     */
    fun deleteAutoRule(rule: AutoRuleEntity) = viewModelScope.launch { repo.deleteAutoRule(rule) }

    /** 对所有「待分类」账单重新应用规则，有命中时提示命中数 */
    fun applyAutoRulesToUncategorized() = viewModelScope.launch(Dispatchers.IO) {
        // Only bills currently in the uncategorized state are considered, fetched once.
        val bills = repo.getUncategorizedBillsOnce()
        if (bills.isEmpty()) return@launch
        val rules = repo.getEnabledAutoRules()
        var count = 0
        bills.forEach { bill ->
            val newCat = AutoCategoryEngine.apply(bill, rules)
            // "待分类" is the engine's no-match result; only bills that got a real category are
            // written back and counted.
            if (newCat != "待分类") {
                repo.updateBill(bill.copy(category = newCat))
                count++
            }
        }
        // The toast is shown on the main thread, and only when at least one bill changed.
        if (count > 0) withContext(Dispatchers.Main) {
            Toast.makeText(getApplication(), "已自动分类 $count 条账单", Toast.LENGTH_SHORT).show()
        }
    }

    // ── 预算 ──────────────────────────────────────────────────────
    fun getBudgets(year: Int, month: Int): Flow<List<BudgetEntity>> = repo.getBudgets(year, month)
    /**
     * Budget writes are passed straight to the repository.
     */
    fun upsertBudget(budget: BudgetEntity) = viewModelScope.launch { repo.upsertBudget(budget) }
    fun deleteBudget(budget: BudgetEntity) = viewModelScope.launch { repo.deleteBudget(budget) }

    fun upsertActivity(activity: ActivityEntity) = viewModelScope.launch {
        // An id of 0 marks a new activity, which has no previous name. For an existing one, the
        // old name is read from the cached list before the upsert.
        val oldName = if (activity.id != 0L) allActivities.value.find { it.id == activity.id }?.name else null
        upsertActivityTask(activity, this@MainViewModel)
        // When an activity is renamed, bills that refer to it by the old name are updated to the
        // new name after it is saved.
        if (oldName != null && oldName != activity.name) {
            repo.updateBillsActivity(oldName, activity.name)
        }
    }
    fun deleteActivity(activity: ActivityEntity) = viewModelScope.launch { repo.deleteActivity(activity) }

    // ── 清空全部数据（先自动备份再删除） ──────────────────────────
    fun clearAllData(onResult: (Boolean, String) -> Unit) = viewModelScope.launch(Dispatchers.IO) {
        // Runs on IO; any exception reports failure with a fixed message.
        try {
            val backupPath = BackupManager.createBackup(getApplication(), repo)
            // A null backup path stops the operation before anything is deleted.
            if (backupPath == null) {
                withContext(Dispatchers.Main) { onResult(false, "备份失败，已中止删除操作") }
                return@launch
            }
            // Only bills are deleted; categories, rules, budgets and activities stay.
            repo.deleteAllBills()
            withContext(Dispatchers.Main) { onResult(true, backupPath) }
        } catch (e: Exception) {
            withContext(Dispatchers.Main) { onResult(false, "清空失败") }
        }
    }

    // ── 手动备份 ──────────────────────────────────────────────────
    fun createBackup(onResult: (String?) -> Unit) = viewModelScope.launch(Dispatchers.IO) {
        // A null path means the backup failed; it is passed to the callback as it is.
        val path = BackupManager.createBackup(getApplication(), repo)
        withContext(Dispatchers.Main) { onResult(path) }
    }

    // ── 从备份恢复 ────────────────────────────────────────────────
    fun restoreBackup(
        filePath: String,
        mergeMode: Boolean,
        onResult: (BackupManager.RestoreResult) -> Unit
    ) = viewModelScope.launch(Dispatchers.IO) {
        // mergeMode is passed through to the restore task unchanged; the callback receives the
        // result.
        restoreBackupTask(filePath, this@MainViewModel, mergeMode, onResult)
    }

    // ── 获取备份文件列表 ──────────────────────────────────────────
    fun listBackupFiles() = BackupManager.listBackupFiles(getApplication())

    // ── 统计查询（suspend） ───────────────────────────────────────
    suspend fun getCategoryStats(type: String, start: Long, end: Long) =
        repo.getCategoryStats(type, start, end)
    suspend fun getPlatformStats(start: Long, end: Long) =
        repo.getPlatformStats(start, end)
    suspend fun getTopMerchants(start: Long, end: Long) =
        repo.getTopMerchants(start, end)
    suspend fun getMonthSummary(start: Long, end: Long) =
        repo.getMonthSummary(start, end)
    suspend fun getMonthlyTrend(start: Long, end: Long) = repo.getMonthlyTrend(start, end)
    /**
     * Shared with the same 5-second keep-alive as the other lists; starts as an empty list.
     */
    val uncategorizedBills = repo.getUncategorizedBills().stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())
}
