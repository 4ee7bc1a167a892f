/*
 * Exercises BackupManager directly on the repository of a notification listener service that
 * Robolectric builds, so no activity or UI takes part. The test seeds one row in each table,
 * writes a backup, and then restores that same file several times. `tables()` reduces the whole
 * database to one comparable list, so each restore is judged by a single equality. The steps must
 * run in this order, because each expects the bills left by the step before: a merge first, then a
 * replace, then two edited copies of the file that must be refused.
 */
package com.bellebex.aggregator

import androidx.test.core.app.ApplicationProvider
import com.bellebex.aggregator.data.db.entity.ActivityEntity
import com.bellebex.aggregator.data.db.entity.AutoRuleEntity
import com.bellebex.aggregator.data.db.entity.BillEntity
import com.bellebex.aggregator.data.db.entity.BudgetEntity
import com.bellebex.aggregator.data.db.entity.CategoryEntity
import com.bellebex.aggregator.data.db.entity.SmsRuleEntity
import com.bellebex.aggregator.notification.BillNotificationListenerService
import com.bellebex.aggregator.util.BackupManager
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** BackupManager writes every table to a listed JSON file and restores it by merge or replace; bad files write nothing. */
@RunWith(RobolectricTestRunner::class)
class BackupManagerTest {
    private val context = ApplicationProvider.getApplicationContext<BillApp>()
    /**
     * Created through Robolectric, the service exposes the repository wired to the app's database.
     */
    private val repo = Robolectric.buildService(BillNotificationListenerService::class.java).create().get().repository
    /**
     * A fixed base in epoch milliseconds. `bill()` moves each bill later by its amount in hours,
     * so bills with different amounts never share a time; for example 10.0 gives t + 36,000,000.
     */
    private val t = 1_710_000_000_000L

    private fun bill(amount: Double, counterparty: String, tx: String) = BillEntity(amount = amount, type = "expense", category = "餐饮",
        counterparty = counterparty, date = t + amount.toLong() * 3_600_000, sourceType = "csv", sourcePlatform = "wechat", transactionId = tx)

    /**
     * Only bills are sorted, because the merge inserts A again after C. The other tables keep the
     * order the repository returns, and the test expects restoring to leave that order unchanged.
     */
    private suspend fun tables() = listOf(
        repo.getAllBillsOnce().map { it.transactionId }.sorted(), repo.getAllCategoriesOnce().map { it.name },
        repo.getAllBudgetsOnce().map { it.limitAmount }, repo.getAllAutoRulesOnce().map { it.name },
        repo.getAllSmsRulesOnce().map { it.name }, repo.getAllActivitiesOnce().map { it.name }
    )

    @Test fun backupRestoresByMergeAndReplaceAndRefusesBadFiles() = runBlocking {
        repo.insertBill(bill(10.0, "美团", "A")); repo.insertBill(bill(20.0, "京东", "B"))
        repo.insertCategory(CategoryEntity(name = "餐饮", type = "expense"))
        repo.upsertBudget(BudgetEntity(year = 2024, month = 3, limitAmount = 3000.0))
        repo.upsertAutoRule(AutoRuleEntity(name = "美团", conditionField = "counterparty", conditionOp = "contains", conditionValue = "美团", targetCategory = "餐饮"))
        repo.upsertSmsRule(SmsRuleEntity(name = "招行", platform = "招商银行", regexPattern = "([\\d.]+)元"))
        repo.upsertActivity(ActivityEntity(name = "旅行", type = "出行", startDate = t, endDate = t + 86_400_000))
        val saved = tables()
        // The `!!` requires a written path. The next assertion then requires this file to be the
        // only backup listed.
        val path = BackupManager.createBackup(context, repo)!!
        assertEquals(listOf(path), BackupManager.listBackupFiles(context).map { it.path })

        // Merge: A (deleted since) comes back, B is skipped, C (added since) stays, nothing else doubles.
        repo.deleteBill(repo.getAllBillsOnce().first { it.transactionId == "A" }.id)
        repo.insertBill(bill(30.0, "滴滴", "C"))
        // The table holds B and C and the backup holds A and B. So the merge imports A (1) and
        // skips B (1), and it imports no category (0), because 餐饮 already exists.
        val merged = BackupManager.restoreBackup(path, repo, mergeMode = true)
        assertEquals(listOf(true, 1, 1, 0), listOf(merged.success, merged.billsImported, merged.billsSkipped, merged.categoriesImported))
        assertEquals(listOf(listOf("A", "B", "C")) + saved.drop(1), tables())

        // Replace mode must drop C, which is not in the backup, so the tables equal the saved
        // snapshot again.
        assertEquals(true, BackupManager.restoreBackup(path, repo, mergeMode = false).success)
        assertEquals(saved, tables())

        // Bills are emptied so that any bill written by a refused restore would show up in the
        // final check.
        repo.deleteAllBills()
        val json = File(path).readText()
        // Writes an edited copy under filesDir and restores it in the default mode, returning its
        // success flag and error text.
        suspend fun refused(name: String, text: String) = File(context.filesDir, name).apply { writeText(text) }
            .let { BackupManager.restoreBackup(it.path, repo).run { listOf(success, error) } }
        // One copy replaces every bill's type value, and the other raises the version field from 2
        // to 3.
        assertEquals(listOf(false, "备份中包含无效账单，未写入任何数据"), refused("bad.json", json.replace("\"type\": \"expense\"", "\"type\": \"支出\"")))
        assertEquals(listOf(false, "备份文件版本过高（v3），请更新应用"), refused("new.json", json.replace("\"version\": 2", "\"version\": 3")))
        // The other tables still hold the rows from the replace restore, and the bills stay empty,
        // so neither refused file wrote anything.
        assertEquals(listOf(emptyList<String>()) + saved.drop(1), tables())
    }
}
