/*
 * Copies the whole bill database (bills, categories, budgets, auto rules, SMS rules and
 * activities) into one pretty-printed Gson JSON file, and later restores such a file either by
 * replacing all data or by merging through the repository. Backup and restore both run on the IO
 * dispatcher. A backup is written to a hidden temp file, synced, then renamed to its final name. A
 * restore checks the whole file first (size, version, every record) and returns an error before
 * any repository write if anything fails. listBackupFiles scans the same default directory
 * createBackup uses and matches the same prefix and extension constants.
 */
package com.bellebex.aggregator.util

import android.content.Context
import android.os.Environment
import com.bellebex.aggregator.data.db.entity.ActivityEntity
import com.bellebex.aggregator.data.db.entity.AutoRuleEntity
import com.bellebex.aggregator.data.db.entity.BillEntity
import com.bellebex.aggregator.data.db.entity.BudgetEntity
import com.bellebex.aggregator.data.db.entity.CategoryEntity
import com.bellebex.aggregator.data.db.entity.SmsRuleEntity
import com.bellebex.aggregator.data.repository.BillRepository
import com.google.gson.GsonBuilder
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object BackupManager {

    /**
     * This is the version stamped into every new backup and also the upper bound on restore: files
     * with versions 1 through this value are accepted, higher ones are refused.
     */
    private const val BACKUP_VERSION = 2
    /**
     * The prefix and extension are shared by file naming, uniqueTarget and the listBackupFiles
     * filter, so changing either hides existing backups from the list.
     */
    private const val BACKUP_FILE_PREFIX = "bill_backup_"
    private const val BACKUP_FILE_EXTENSION = ".json"

    private val gson = GsonBuilder().setPrettyPrinting().create()

    /**
     * Create a backup file containing all database data.
     * @param context Application context
     * @param repo BillRepository instance
     * @param outputDir Target directory; the app's backup directory when null
     * @return Absolute file path of the created backup, or null on failure
     */
    suspend fun createBackup(context: Context, repo: BillRepository, outputDir: File? = null): String? =
        withContext(Dispatchers.IO) {
            try {
                // All six tables are read before any file is touched, so a repository failure
                // leaves no partial file behind; the catch below turns it into null.
                val bills = repo.getAllBillsOnce()
                val categories = repo.getAllCategoriesOnce()
                val budgets = repo.getAllBudgetsOnce()
                val autoRules = repo.getAllAutoRulesOnce()
                val smsRules = repo.getAllSmsRulesOnce()
                val activities = repo.getAllActivitiesOnce()

                val backupData = BackupData(
                    version = BACKUP_VERSION,
                    timestamp = System.currentTimeMillis(),
                    appVersion = "1.0.2",
                    bills = bills,
                    categories = categories,
                    budgets = budgets,
                    autoRules = autoRules,
                    smsRules = smsRules,
                    activities = activities
                )

                // The name has one-second resolution, so two backups in the same second would
                // collide; uniqueTarget resolves that below.
                val timestamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault())
                    .format(Date())
                val fileName = "$BACKUP_FILE_PREFIX$timestamp$BACKUP_FILE_EXTENSION"

                // With no outputDir, the backup goes to the app's external documents directory, or
                // to internal filesDir when external storage is unavailable; this path must stay
                // identical to the one in listBackupFiles.
                val backupDir = outputDir ?: File(
                    context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS)
                        ?: context.filesDir,
                    "BillAggregator"
                )
                if (!backupDir.exists()) {
                    // A failed mkdirs returns null without throwing.
                    backupDir.mkdirs().also { if (!it) return@withContext null }
                }

                val targetFile = uniqueTarget(backupDir, fileName)
                val json = gson.toJson(backupData)
                // Write to a temporary file first, then rename it into place
                val temp = File(backupDir, ".${targetFile.name}.tmp-${UUID.randomUUID()}")
                temp.outputStream().use {
                    it.write(json.toByteArray(Charsets.UTF_8))
                    // The sync pushes the bytes to storage before the rename, so the file under
                    // the final name has complete contents.
                    it.fd.sync()
                }
                // If the rename fails, the temp file is removed so no orphan stays in the backup
                // directory.
                if (!temp.renameTo(targetFile)) {
                    temp.delete()
                    return@withContext null
                }
                targetFile.absolutePath
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }

    /**
     * Restore data from a backup file.
     * @param filePath Absolute path to the backup JSON file
     * @param repo BillRepository instance
     * @param mergeMode If true, merge into existing data. If false, replace existing data.
     * @return RestoreResult with success status and counts
     */
    suspend fun restoreBackup(
        filePath: String,
        repo: BillRepository,
        mergeMode: Boolean = true
    ): RestoreResult = withContext(Dispatchers.IO) {
        try {
            val file = File(filePath)
            if (!file.exists()) {
                return@withContext RestoreResult(false, "文件不存在")
            }
            // Directories and empty files are rejected, as is anything over 100 MiB (104,857,600
            // bytes), before the whole file is read into memory.
            if (!file.isFile || file.length() <= 0L || file.length() > 100L * 1024L * 1024L) {
                return@withContext RestoreResult(false, "备份文件大小无效")
            }

            val json = file.readText(Charsets.UTF_8)
            val backupData = gson.fromJson(json, BackupData::class.java)

            // Version check
            if (backupData.version > BACKUP_VERSION) {
                return@withContext RestoreResult(
                    success = false,
                    error = "备份文件版本过高（v${backupData.version}），请更新应用"
                )
            }
            // Validation runs before any repository call, so one bad record aborts the restore
            // with nothing written, and its message becomes the result's error.
            validateBackup(backupData)?.let { return@withContext RestoreResult(false, it) }

            // activities is nullable in BackupData, so a file without that key restores with an
            // empty activity list.
            val activities = backupData.activities.orEmpty()

            if (!mergeMode) {
                // Replace mode reports the input list sizes as imported counts, with nothing
                // skipped, rather than counts from the repository.
                repo.replaceAllData(
                    backupData.bills,
                    backupData.categories,
                    backupData.budgets,
                    backupData.autoRules,
                    backupData.smsRules,
                    activities
                )
                return@withContext RestoreResult(
                    success = true,
                    billsImported = backupData.bills.size,
                    billsSkipped = 0,
                    categoriesImported = backupData.categories.size,
                    budgetsImported = backupData.budgets.size,
                    autoRulesImported = backupData.autoRules.size,
                    smsRulesImported = backupData.smsRules.size,
                    activitiesImported = activities.size
                )
            }

            // Merge mode takes its counts from the repository, which can skip bills; those appear
            // in billsSkipped.
            val result = repo.mergeBackupData(
                backupData.bills, backupData.categories, backupData.budgets,
                backupData.autoRules, backupData.smsRules, activities
            )
            RestoreResult(
                success = true,
                billsImported = result.billsImported,
                billsSkipped = result.billsSkipped,
                categoriesImported = result.categoriesImported,
                budgetsImported = result.budgetsImported,
                autoRulesImported = result.autoRulesImported,
                smsRulesImported = result.smsRulesImported,
                activitiesImported = result.activitiesImported
            )
        } catch (e: Exception) {
            e.printStackTrace()
            // Any exception, including a JSON parse error, becomes a failed result carrying its
            // message or the fallback text.
            RestoreResult(false, e.message ?: "未知错误")
        }
    }

    /**
     * List all backup files in the backup directory.
     */
    fun listBackupFiles(context: Context): List<BackupFileInfo> {
        // Only this default directory is scanned, so backups written to a custom outputDir are not
        // listed.
        val backupDir = File(
            context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS)
                ?: context.filesDir,
            "BillAggregator"
        )
        if (!backupDir.exists()) return emptyList()

        // listFiles returns null when the directory cannot be read, which falls through to an
        // empty list; results are newest first by modification time.
        return backupDir.listFiles { f ->
            f.name.startsWith(BACKUP_FILE_PREFIX) && f.name.endsWith(BACKUP_FILE_EXTENSION)
        }?.map {
            BackupFileInfo(
                path = it.absolutePath,
                name = it.name,
                size = it.length(),
                lastModified = it.lastModified()
            )
        }?.sortedByDescending { it.lastModified } ?: emptyList()
    }

    /**
     * Returns the requested name if it is free, otherwise appends a counter starting at 2. For
     * example, when bill_backup_X.json exists it tries bill_backup_X_2.json, then
     * bill_backup_X_3.json, and so on.
     */
    private fun uniqueTarget(directory: File, requestedName: String): File {
        val first = File(directory, requestedName)
        if (!first.exists()) return first
        val base = requestedName.removeSuffix(BACKUP_FILE_EXTENSION)
        var index = 2
        while (true) {
            val candidate = File(directory, "${base}_$index$BACKUP_FILE_EXTENSION")
            if (!candidate.exists()) return candidate
            index++
        }
    }

    /**
     * Returns the first failing rule's message, or null when every record passes. The version
     * range check here also rejects zero or negative versions, which the caller's higher-version
     * check lets through.
     */
    private fun validateBackup(data: BackupData): String? {
        if (data.version !in 1..BACKUP_VERSION) return "不支持的备份版本"
        if (data.timestamp <= 0L) return "备份时间无效"
        // A single bill with amount 0.0, NaN or infinity, a type other than income or expense, a
        // non-positive date or a blank category rejects the entire backup.
        if (data.bills.any { it.amount.isInfinite() || it.amount.isNaN() || it.amount <= 0.0 || it.type !in setOf("income", "expense") || it.date <= 0L || it.category.isBlank() }) {
            return "备份中包含无效账单，未写入任何数据"
        }
        if (data.categories.any { it.name.isBlank() || it.type !in setOf("income", "expense") }) {
            return "备份中包含无效分类，未写入任何数据"
        }
        if (data.budgets.any { it.limitAmount.isInfinite() || it.limitAmount.isNaN() || it.limitAmount <= 0.0 }) {
            return "备份中包含无效预算，未写入任何数据"
        }
        val activities = data.activities.orEmpty()
        // An activity whose endDate equals its startDate is allowed; only an end before the start
        // is rejected.
        if (activities.any { it.name.isBlank() || it.type.isBlank() || it.startDate <= 0L || it.endDate < it.startDate }) {
            return "备份中包含无效活动，未写入任何数据"
        }
        return null
    }

    // Data classes
    data class BackupData(
        val version: Int = BACKUP_VERSION,
        val timestamp: Long = System.currentTimeMillis(),
        val appVersion: String = "1.0.2",
        val bills: List<BillEntity> = emptyList(),
        val categories: List<CategoryEntity> = emptyList(),
        val budgets: List<BudgetEntity> = emptyList(),
        val autoRules: List<AutoRuleEntity> = emptyList(),
        val smsRules: List<SmsRuleEntity> = emptyList(),
        val activities: List<ActivityEntity>? = null
    )

    /**
     * Failed results carry only success = false and the error text, with every count left at its
     * default of 0.
     */
    data class RestoreResult(
        val success: Boolean,
        val error: String? = null,
        val billsImported: Int = 0,
        val billsSkipped: Int = 0,
        val categoriesImported: Int = 0,
        val budgetsImported: Int = 0,
        val autoRulesImported: Int = 0,
        val smsRulesImported: Int = 0,
        val activitiesImported: Int = 0
    )

    /**
     * size is in bytes and lastModified is in epoch milliseconds, both taken directly from File.
     */
    data class BackupFileInfo(
        val path: String,
        val name: String,
        val size: Long,
        val lastModified: Long
    )
}
