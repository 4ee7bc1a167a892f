/*
 * Keeps bills, categories, budgets, rules and activities in one Room database behind six DAOs,
 * giving Flow queries for live screens and suspend calls for one-off reads and writes. Imported
 * bills pass three duplicate checks (SMS id, transaction id, then a time window judged by
 * BillDeduplicator) inside a transaction before insert. Backups are restored by replaceAllData,
 * which wipes and refills every table, or by mergeBackupData, which maps backup ids onto existing
 * rows and then inserts bills with the remapped keys. Preset categories and SMS rules are seeded
 * from PresetData and a bundled JSON asset.
 */
package com.bellebex.aggregator.data.repository

import android.content.Context
import androidx.room.withTransaction
import com.bellebex.aggregator.data.db.BillDatabase
import com.bellebex.aggregator.data.db.PresetData
import com.bellebex.aggregator.data.db.dao.ActivityDao
import com.bellebex.aggregator.data.db.dao.AutoRuleDao
import com.bellebex.aggregator.data.db.dao.BillDao
import com.bellebex.aggregator.data.db.dao.BudgetDao
import com.bellebex.aggregator.data.db.dao.CategoryDao
import com.bellebex.aggregator.data.db.dao.CategoryStat
import com.bellebex.aggregator.data.db.dao.MerchantStat
import com.bellebex.aggregator.data.db.dao.MonthlySummary
import com.bellebex.aggregator.data.db.dao.MonthlyTrendItem
import com.bellebex.aggregator.data.db.dao.PlatformStat
import com.bellebex.aggregator.data.db.dao.SmsRuleDao
import com.bellebex.aggregator.data.db.entity.ActivityEntity
import com.bellebex.aggregator.data.db.entity.AutoRuleEntity
import com.bellebex.aggregator.data.db.entity.BillEntity
import com.bellebex.aggregator.data.db.entity.BudgetEntity
import com.bellebex.aggregator.data.db.entity.CategoryEntity
import com.bellebex.aggregator.data.db.entity.SmsRuleEntity
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow

/**
 * Singleton, so every caller shares these DAOs and one database. The context is used only to open
 * the SMS rule asset in initSmsRules.
 */
@Singleton
class BillRepository @Inject constructor(
    private val database: BillDatabase,
    private val billDao: BillDao,
    private val categoryDao: CategoryDao,
    private val budgetDao: BudgetDao,
    private val autoRuleDao: AutoRuleDao,
    private val smsRuleDao: SmsRuleDao,
    private val activityDao: ActivityDao,
    @ApplicationContext private val ctx: Context
) {
    // ---------- Bill ----------
    fun getBillsByMonth(startTime: Long, endTime: Long): Flow<List<BillEntity>> =
        billDao.getByMonth(startTime, endTime)

    fun getAllBills(): Flow<List<BillEntity>> = billDao.getAll()

    fun getFilteredBills(
        platform: String,
        category: String,
        onlyUncategorized: Boolean,
        start: Long,
        end: Long
    ): Flow<List<BillEntity>> =
        billDao.getFiltered(platform, category, onlyUncategorized, start, end)

    /**
     * The Once variants return one snapshot instead of a Flow, for import and backup code that
     * needs a plain list.
     */
    suspend fun getBillsByDateRangeOnce(start: Long, end: Long): List<BillEntity> =
        billDao.getByDateRangeOnce(start, end)

    fun getUncategorizedBills(): Flow<List<BillEntity>> = billDao.getUncategorized()

    suspend fun getUncategorizedBillsOnce(): List<BillEntity> = billDao.getUncategorizedOnce()

    /**
     * A duplicate needs an exact match on all four fields. Any difference in type or counterparty
     * means a new bill.
     */
    suspend fun checkCsvDuplicate(amount: Double, date: Long, counterparty: String, type: String) =
        billDao.countDuplicate(amount, date, counterparty, type) > 0

    /**
     * Unlike the CSV check, counterparty plays no part here: amount, date and type must match.
     */
    suspend fun checkSmsDuplicate(amount: Double, date: Long, type: String) =
        billDao.countSmsDuplicate(amount, date, type) > 0

    /**
     * The checks and the insert run in one transaction, so no other write can land between them.
     * Returns true only when a row was inserted.
     */
    suspend fun insertImportedBillIfNew(bill: BillEntity): Boolean =
        database.withTransaction { insertImportedBillIfNewInTransaction(bill) }

    private suspend fun insertImportedBillIfNewInTransaction(bill: BillEntity): Boolean {
        // A positive smsId is looked up first. Zero or a negative value skips this check.
        if (bill.smsId > 0 && billDao.countBySmsId(bill.smsId) > 0) return false
        // Trimming makes a blank or whitespace-only id count as empty, which skips the check. A
        // match also needs the same type, so two bills with one id but different types can both be
        // stored.
        val txId = bill.transactionId.trim()
        if (txId.isNotEmpty() && billDao.countByTransactionId(txId, bill.type) > 0) return false
        // The window is the deduplicator's widest, 5 minutes on each side, so a bill at 12:00 is
        // compared only with bills of the same amount and type from 11:55 to 12:05.
        val candidates = billDao.findDuplicateCandidates(
            amount = bill.amount,
            type = bill.type,
            start = bill.date - BillDeduplicator.TIME_WINDOW_WITH_COUNTERPARTY_MS,
            end = bill.date + BillDeduplicator.TIME_WINDOW_WITH_COUNTERPARTY_MS
        )
        // The query only narrows the field by amount, type and window.
        // BillDeduplicator.isDuplicate makes the final call for each candidate.
        if (candidates.any { existing -> BillDeduplicator.isDuplicate(existing, bill) }) return false
        return billDao.insert(bill) > 0
    }

    /**
     * All six tables are emptied and refilled in one transaction, so if any step throws, the old
     * data is restored. The returned ids are those from the last insertAll, the activities.
     */
    suspend fun replaceAllData(
        bills: List<BillEntity>,
        categories: List<CategoryEntity>,
        budgets: List<BudgetEntity>,
        autoRules: List<AutoRuleEntity>,
        smsRules: List<SmsRuleEntity>,
        activities: List<ActivityEntity>
    ): List<Long> = database.withTransaction {
        // 清空顺序：Bill → Category → Budget → AutoRule → SmsRule → Activity
        // 先删所有表，再按相同顺序插入新数据
        billDao.deleteAll()
        categoryDao.deleteAll()
        budgetDao.deleteAll()
        autoRuleDao.deleteAll()
        smsRuleDao.deleteAll()
        activityDao.deleteAll()

        // Bill ids are reset to 0 so the database assigns new ones. Categories, rules and
        // activities keep their ids, so the ids that the bills hold still point at them.
        billDao.insertAll(bills.map { bill -> bill.copy(id = 0) })
        categoryDao.insertAll(categories)
        // Only the first budget for each year, month and category is kept, so a backup with two
        // entries for one key writes just one row. Its id is reset so the database assigns a new
        // one.
        budgets.distinctBy { b -> Triple(b.year, b.month, b.category) }.forEach { b -> budgetDao.upsert(b.copy(id = 0)) }
        // Rules keep their backup ids through upsert, so bills that refer to them by id still
        // match.
        autoRules.forEach { r -> autoRuleDao.upsert(r) }
        smsRules.forEach { r -> smsRuleDao.upsert(r) }
        activityDao.insertAll(activities)
    }

    /**
     * Merges a backup into the current data without deleting anything. Categories, budgets and
     * rules are resolved first so their id maps are complete before any bill is remapped. Bills
     * come next, then activities, and the whole merge is one transaction.
     */
    suspend fun mergeBackupData(
        bills: List<BillEntity>,
        categories: List<CategoryEntity>,
        budgets: List<BudgetEntity>,
        autoRules: List<AutoRuleEntity>,
        smsRules: List<SmsRuleEntity>,
        activities: List<ActivityEntity>
    ): BackupMergeCounts = database.withTransaction {
        var billInserted = 0; var billSkipped = 0
        var categoryInserted = 0; var categorySkipped = 0
        var budgetInserted = 0; var budgetUpdated = 0
        var autoRuleInserted = 0; var autoRuleSkipped = 0
        var smsRuleInserted = 0; var smsRuleSkipped = 0
        var activityInserted = 0; var activitySkipped = 0

        // 维护旧 ID 到新 ID 的映射，用于同步账单中被重映射的子表外键
        val categoryIdMap = mutableMapOf<Long, Long>()
        val ruleIdMap = mutableMapOf<Long, Long>()
        val smsRuleIdMap = mutableMapOf<Long, Long>()

        // 第一步：按顺序处理子表（Category → Budget → AutoRule → SmsRule），收集 ID 映射
        categories.forEach { c ->
            val existing = categoryDao.getByName(c.name, c.type)
            if (existing == null) {
                val newId = categoryDao.insert(c.copy(id = 0))
                // For example, backup category 7 inserted as row 12 gives the entry 7 to 12, and a
                // bill with categoryId 7 is stored with 12. A backup id of 0 maps the new id to
                // itself.
                categoryIdMap[if (c.id != 0L) c.id else newId] = newId
                categoryInserted++
            } else {
                categoryIdMap[if (c.id != 0L) c.id else existing.id] = existing.id
                categorySkipped++
            }
        }

        budgets.forEach { b ->
            val existing = if (b.category == null) budgetDao.getGlobalBudget(b.year, b.month) else budgetDao.getByKey(b.year, b.month, b.category)
            budgetDao.upsert(b.copy(id = existing?.id ?: 0))
            if (existing == null) budgetInserted++ else budgetUpdated++
        }

        autoRules.forEach { r ->
            val key = AutoRuleFingerprint.keyOf(r)
            // All rules are reloaded for each backup rule, so a rule inserted earlier in this loop
            // is also matched. Two identical rules in one backup therefore produce one row.
            val existing = autoRuleDao.getAllOnce().find { e -> AutoRuleFingerprint.keyOf(e) == key }
            if (existing == null) {
                val newId = autoRuleDao.upsert(r.copy(id = 0))
                ruleIdMap[if (r.id != 0L) r.id else newId] = newId
                autoRuleInserted++
            } else {
                ruleIdMap[if (r.id != 0L) r.id else existing.id] = existing.id
                autoRuleSkipped++
            }
        }

        smsRules.forEach { r ->
            val key = SmsRuleFingerprint.keyOf(r)
            // Same reload-per-rule matching as for auto rules, using the SMS rule fingerprint.
            val existing = smsRuleDao.getAllOnce().find { e -> SmsRuleFingerprint.keyOf(e) == key }
            if (existing == null) {
                val newId = smsRuleDao.upsert(r.copy(id = 0))
                smsRuleIdMap[if (r.id != 0L) r.id else newId] = newId
                smsRuleInserted++
            } else {
                smsRuleIdMap[if (r.id != 0L) r.id else existing.id] = existing.id
                smsRuleSkipped++
            }
        }

        // 第二步：对账单加重复判断后再插入
        bills.forEach { b ->
            if (b.smsId > 0) {
                // These are the same three checks as in insertImportedBillIfNewInTransaction,
                // written out here so skipped bills can be counted.
                if (billDao.countBySmsId(b.smsId) > 0) { billSkipped++; return@forEach }
            }
            val txId = b.transactionId.trim()
            if (txId.isNotEmpty()) {
                if (billDao.countByTransactionId(txId, b.type) > 0) { billSkipped++; return@forEach }
            }
            val candidates = billDao.findDuplicateCandidates(b.amount, b.type, b.date - BillDeduplicator.TIME_WINDOW_WITH_COUNTERPARTY_MS, b.date + BillDeduplicator.TIME_WINDOW_WITH_COUNTERPARTY_MS)
            if (candidates.any { existing -> BillDeduplicator.isDuplicate(existing, b) }) {
                billSkipped++
                return@forEach
            }

            // 尝试将账单关联到已存在的活动
            val matchedActivity = activityDao.matchByBillTime(
                type = b.type,
                billTime = b.date
            )
            // An activity found in the database takes priority over the bill's own activityId.
            // Backup activities are inserted only in step three, so only activities that already
            // existed can match here.
            val activityId = matchedActivity?.id ?: b.activityId

            // 通过映射同步账单的分类和规则关联 ID
            val mappedCategoryId = if (b.categoryId != 0L) categoryIdMap[b.categoryId] ?: b.categoryId else 0L
            val mappedAutoRuleId = if (b.autoRuleId != 0L) ruleIdMap[b.autoRuleId] ?: b.autoRuleId else 0L
            val mappedSmsRuleId = if (b.smsRuleId != 0L) smsRuleIdMap[b.smsRuleId] ?: b.smsRuleId else 0L

            // The id is reset to 0 so the database assigns a new one instead of clashing with a
            // current bill.
            billDao.insert(b.copy(
                id = 0,
                activityId = activityId,
                categoryId = mappedCategoryId,
                autoRuleId = mappedAutoRuleId,
                smsRuleId = mappedSmsRuleId
            ))
            billInserted++
        }

        // 第三步：最后处理 Activity，此时账单已全部入库，可安全匹配
        activities.forEach { a ->
            //用名称和类型和时间做一个判断
            val dup = activityDao.countByActivity(
                name = a.name,
                type = a.type,
                startDate = a.startDate,
                endDate = a.endDate,
            )
            // An activity counts as a duplicate when name, type, start and end all match.
            // Duplicates are not inserted and are not linked to any bill.
            if (dup > 0) { activitySkipped++; return@forEach }
            val newActivityId = activityDao.insert(a.copy(id = 0))

            //匹配可能归属的账单
            val matchedBill = billDao.matchByRule(
                name = a.name,
                type = a.type,
                billTime = a.startDate)
            if (matchedBill != null) {
                // 避免修改关键属性:id
                billDao.update(matchedBill.copy(activityId = newActivityId))
            }

            activityInserted++
        }

        // Only imported counts are reported, plus the bills-skipped count.
        BackupMergeCounts(
            billsImported = billInserted, billsSkipped = billSkipped,
            categoriesImported = categoryInserted,
            budgetsImported = budgetInserted,
            autoRulesImported = autoRuleInserted,
            smsRulesImported = smsRuleInserted,
            activitiesImported = activityInserted
        )
    }

    suspend fun insertBill(bill: BillEntity): Long = billDao.insert(bill)

    suspend fun insertBills(bills: List<BillEntity>): List<Long> = billDao.insertAll(bills)

    suspend fun updateBill(bill: BillEntity) = billDao.update(bill)

    suspend fun deleteBill(id: Long) = billDao.deleteById(id)

    suspend fun getMonthSummary(start: Long, end: Long): MonthlySummary = billDao.getMonthSummary(start, end)

    suspend fun getCategoryStats(type: String, start: Long, end: Long): List<CategoryStat> =
        billDao.getCategoryStats(type, start, end)

    suspend fun getPlatformStats(start: Long, end: Long): List<PlatformStat> =
        billDao.getPlatformStats(start, end)

    suspend fun getTopMerchants(start: Long, end: Long): List<MerchantStat> =
        billDao.getTopMerchants(start, end)

    suspend fun getMonthlyTrend(start: Long, end: Long): List<MonthlyTrendItem> =
        billDao.getMonthlyTrend(start, end)

    suspend fun deleteAllBills() = billDao.deleteAll()

    suspend fun getAllBillsOnce(): List<BillEntity> = billDao.getAllOnce()

    suspend fun getAllCategoriesOnce(): List<CategoryEntity> = categoryDao.getAllOnce()

    suspend fun getAllBudgetsOnce(): List<BudgetEntity> = budgetDao.getAllOnce()

    suspend fun getAllAutoRulesOnce(): List<AutoRuleEntity> = autoRuleDao.getAllOnce()

    suspend fun getAllSmsRulesOnce(): List<SmsRuleEntity> = smsRuleDao.getAllOnce()

    suspend fun getAllActivitiesOnce(): List<ActivityEntity> = activityDao.getAllOnce()

    suspend fun getCategoryByName(name: String, type: String): CategoryEntity? =
        categoryDao.getByName(name, type)

    suspend fun deleteAllCategories() = categoryDao.deleteAll()

    suspend fun deleteAllBudgets() = budgetDao.deleteAll()

    suspend fun deleteAllAutoRules() = autoRuleDao.deleteAll()

    suspend fun deleteAllSmsRules() = smsRuleDao.deleteAll()

    fun getAllActivities(): Flow<List<ActivityEntity>> = activityDao.getAll()

    /**
     * Checks run on the untrimmed values, but isNotBlank already rejects whitespace-only names. A
     * start of 0 is rejected, and an end equal to the start is allowed. Any failure throws
     * IllegalArgumentException before the write.
     */
    suspend fun upsertActivity(activity: ActivityEntity): Long {
        require(activity.name.isNotBlank()) { "活动名称不能为空" }
        require(activity.type.isNotBlank()) { "活动类型不能为空" }
        require(activity.startDate > 0 && activity.endDate >= activity.startDate) { "活动日期范围无效" }
        // Text fields are stored trimmed, and updatedAt is stamped with the current time on every
        // save.
        return activityDao.upsert(activity.copy(
            name = activity.name.trim(),
            type = activity.type.trim(),
            note = activity.note.trim(),
            updatedAt = System.currentTimeMillis()
        ))
    }

    suspend fun deleteActivity(activity: ActivityEntity) = activityDao.delete(activity)

    suspend fun updateBillsActivity(oldName: String, newName: String) = billDao.updateBillsActivity(oldName, newName)

    // ---------- Category ----------
    fun getAllCategories(): Flow<List<CategoryEntity>> = categoryDao.getAll()

    fun getCategoriesByType(type: String): Flow<List<CategoryEntity>> =
        categoryDao.getByType(type)

    suspend fun getCategoryNamesOnce(type: String): List<String> =
        categoryDao.getNamesOnce(type)

    suspend fun insertCategory(cat: CategoryEntity): Long = categoryDao.insert(cat)

    suspend fun updateCategory(cat: CategoryEntity) = categoryDao.update(cat)

    suspend fun deleteCategory(id: Long) = categoryDao.softDelete(id)

    suspend fun incrementCategoryUsage(name: String) = categoryDao.incrementUsage(name)

    /**
     * Only preset names not already stored for their type are inserted, so calling this again adds
     * nothing new. Each new category's order value is its index in the preset list: with presets
     * A, B, C and B already stored, A gets 0 and C gets 2.
     */
    suspend fun initPresetCategories() {
        val existingExpense = categoryDao.getNamesOnce("expense").toSet()
        val existingIncome = categoryDao.getNamesOnce("income").toSet()

        val preset = buildList {
            PresetData.expenseCategories.forEachIndexed { i, name ->
                if (name !in existingExpense) {
                    // A preset name with no entry in the icon map falls back to the icon
                    // "category".
                    add(CategoryEntity(0, name, "expense", PresetData.iconMap[name] ?: "category", i, true))
                }
            }
            PresetData.incomeCategories.forEachIndexed { i, name ->
                if (name !in existingIncome) {
                    add(CategoryEntity(0, name, "income", PresetData.iconMap[name] ?: "category", i, true))
                }
            }
        }
        // This return skips the insert call when every preset already exists.
        if (preset.isEmpty()) return
        categoryDao.insertAll(preset)
    }

    // ---------- SmsRule ----------
    fun getAllSmsRules(): Flow<List<SmsRuleEntity>> = smsRuleDao.getAll()

    suspend fun getEnabledSmsRules(): List<SmsRuleEntity> = smsRuleDao.getEnabledRules()

    suspend fun upsertSmsRule(rule: SmsRuleEntity): Long = smsRuleDao.upsert(rule)

    suspend fun deleteSmsRule(rule: SmsRuleEntity) = smsRuleDao.delete(rule)

    suspend fun updateSmsRule(rule: SmsRuleEntity) = smsRuleDao.update(rule)

    suspend fun initSmsRules() {
        // Seeding runs only when the table is empty. If a user has deleted every rule, the next
        // call loads the asset again.
        if (smsRuleDao.count() != 0) return
        val json = ctx.assets.open("sms_rules.json").bufferedReader().use { it.readText() }
        // The TypeToken carries the full List<SmsRuleJson> type to Gson, since a plain class
        // literal would lose the element type.
        val type = object : TypeToken<List<SmsRuleJson>>() {}.type
        val list: List<SmsRuleJson> = Gson().fromJson(json, type)
        // Fields not named here take the defaults declared in SmsRuleEntity.
        val rules = list.map {
            SmsRuleEntity(
                name = it.name,
                platform = it.platform,
                regexPattern = it.regexPattern,
                amountGroup = it.amountGroup,
                merchantGroup = it.merchantGroup,
                timeGroup = it.timeGroup,
                typeGroup = it.typeGroup,
                typeDefault = it.typeDefault,
                priority = it.priority,
                sampleSms = it.sampleSms
            )
        }
        smsRuleDao.insertAll(rules)
    }

    // ---------- AutoRule ----------
    fun getAllAutoRules(): Flow<List<AutoRuleEntity>> = autoRuleDao.getAll()

    suspend fun getEnabledAutoRules(): List<AutoRuleEntity> = autoRuleDao.getEnabledRules()

    suspend fun upsertAutoRule(rule: AutoRuleEntity): Long = autoRuleDao.upsert(rule)

    suspend fun deleteAutoRule(rule: AutoRuleEntity) = autoRuleDao.delete(rule)

    // ---------- Budget ----------
    fun getBudgets(year: Int, month: Int): Flow<List<BudgetEntity>> =
        budgetDao.getBudgets(year, month)

    suspend fun getGlobalBudget(year: Int, month: Int): BudgetEntity? =
        budgetDao.getGlobalBudget(year, month)

    suspend fun getCategoryBudget(year: Int, month: Int, category: String): BudgetEntity? =
        budgetDao.getCategoryBudget(year, month, category)

    /**
     * The lookup and write share a transaction. If a budget already exists for this year, month
     * and category (or the global one when category is null), its id is used, so the save
     * overwrites it instead of adding a second row. Otherwise the budget's own id is kept.
     */
    suspend fun upsertBudget(budget: BudgetEntity): Long = database.withTransaction {
        val existing = if (budget.category == null) budgetDao.getGlobalBudget(budget.year, budget.month) else budgetDao.getByKey(budget.year, budget.month, budget.category)
        budgetDao.upsert(budget.copy(id = existing?.id ?: budget.id))
    }

    suspend fun deleteBudget(budget: BudgetEntity) = budgetDao.delete(budget)
}
