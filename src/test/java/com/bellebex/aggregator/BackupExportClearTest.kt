package com.bellebex.aggregator

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import com.bellebex.aggregator.data.db.entity.ActivityEntity
import com.bellebex.aggregator.data.db.entity.AutoRuleEntity
import com.bellebex.aggregator.data.db.entity.BillEntity
import com.bellebex.aggregator.data.db.entity.BudgetEntity
import com.bellebex.aggregator.data.db.entity.CategoryEntity
import com.bellebex.aggregator.util.DateUtils
import com.bellebex.aggregator.util.XlsxParser
import com.google.gson.JsonParser
import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** 我的 → backup and restore, Excel export, clear all data, from the app's start. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h800dp")
class BackupExportClearTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()
    private val repo by lazy { rule.repo() }
    private val monthStart = DateUtils.getCurrentYearMonth().let { (y, m) -> DateUtils.getMonthRange(y, m).first }

    private fun tap(text: String) = rule.onNodeWithText(text).performClick()
    private fun toast(text: String) = rule.waitFor { ShadowToast.getTextOfLatestToast()?.contains(text) == true }
    private fun bill(tx: String, amount: Double, date: Long = monthStart + 3_600_000, type: String = "expense") = BillEntity(amount = amount,
        type = type, category = "餐饮", counterparty = "商户$tx", date = date, sourceType = "csv", sourcePlatform = "wechat", transactionId = tx)

    /** Answers the picker the app started (create or open document) with [file], as the system would. */
    private fun pick(action: String, file: File) {
        rule.waitForIdle()
        val started = shadowOf(rule.activity).nextStartedActivityForResult
        assertEquals(action, started.intent.action)
        rule.runOnUiThread {
            rule.activity.activityResultRegistry.dispatchResult(started.requestCode, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        }
    }

    /** Bills, categories, budgets, auto rules, SMS rules and activities, by their defining values. */
    private fun tables() = runBlocking {
        listOf<List<String>>(repo.getAllBillsOnce().map { it.transactionId }.sorted(), repo.getAllCategoriesOnce().map { it.name }.sorted(),
            repo.getAllBudgetsOnce().map { "${it.limitAmount}" }, repo.getAllAutoRulesOnce().map { it.name },
            repo.getAllSmsRulesOnce().map { it.name }, repo.getAllActivitiesOnce().map { it.name })
    }

    /** Two bills and one row in each other table, after the start has seeded categories and SMS rules. */
    private fun seed() = runBlocking {
        rule.waitFor { runBlocking { repo.getAllSmsRulesOnce().size == 5 && repo.getAllCategoriesOnce().size == 22 } }
        repo.insertBill(bill("A", 10.0)); repo.insertBill(bill("B", 20.0))
        repo.insertCategory(CategoryEntity(name = "宠物", type = "expense"))
        repo.upsertBudget(BudgetEntity(year = 2024, month = 3, limitAmount = 3000.0))
        repo.upsertAutoRule(AutoRuleEntity(name = "美团", conditionField = "counterparty", conditionOp = "contains", conditionValue = "美团", targetCategory = "餐饮"))
        // Typed like the bills, so that a merge can link a bill noted with its name to it.
        repo.upsertActivity(ActivityEntity(name = "旅行", type = "expense", startDate = monthStart, endDate = monthStart + 86_400_000))
        tables()
    }

    /** Bill A noted with and linked to the activity, 餐饮, the auto rule and the first SMS rule; [links] names the rows its ids point at. */
    private fun linkBillA() = runBlocking {
        repo.updateBill(repo.getAllBillsOnce().first { it.transactionId == "A" }.copy(note = "旅行", categoryId = repo.getAllCategoriesOnce().first { it.name == "餐饮" }.id,
            autoRuleId = repo.getAllAutoRulesOnce().single().id, smsRuleId = repo.getAllSmsRulesOnce()[0].id, activityId = repo.getAllActivitiesOnce().single().id))
        links()
    }
    private fun links() = runBlocking {
        val a = repo.getAllBillsOnce().first { it.transactionId == "A" }
        listOf(repo.getAllCategoriesOnce().find { it.id == a.categoryId }?.name, repo.getAllAutoRulesOnce().find { it.id == a.autoRuleId }?.name,
            repo.getAllSmsRulesOnce().find { it.id == a.smsRuleId }?.name, repo.getAllActivitiesOnce().find { it.id == a.activityId }?.name)
    }

    @Test fun backupIsSavedListedAndRestoredByMergeAndReplaceBadFilesRefused() {
        val saved = seed()
        val linked = linkBillA()
        rule.openTab("我的")
        tap("创建新备份")
        val picked = File(rule.activity.filesDir, "picked.json")
        pick(Intent.ACTION_CREATE_DOCUMENT, picked)
        toast("备份成功")
        val listed = rule.viewModel().listBackupFiles().single()
        assertEquals(File(listed.path).readText(), picked.readText())
        tap("创建新备份")                                    // a place that cannot be written: reported, the button comes back
        pick(Intent.ACTION_CREATE_DOCUMENT, File(rule.activity.filesDir, "gone/x.json"))
        toast("保存失败")
        rule.waitForText("创建新备份")

        // Merge: A (deleted since) comes back, B is skipped, C and the category added since stay; the auto rule
        // and the activity deleted since come back under new ids, which A links to (not to the SMS rule's row of
        // the auto rule's old id, nor to the activity's old id).
        runBlocking {
            repo.deleteBill(repo.getAllBillsOnce().first { it.transactionId == "A" }.id)
            repo.deleteAutoRule(repo.getAllAutoRulesOnce().single()); repo.deleteActivity(repo.getAllActivitiesOnce().single())
            repo.insertBill(bill("C", 30.0)); repo.insertCategory(CategoryEntity(name = "旅游", type = "expense"))
        }
        tap(listed.name)
        tap("恢复")                                          // merge is the default
        toast("账单：1条（跳过1）")
        val merged = listOf(listOf("A", "B", "C"), (saved[1] + "旅游").sorted()) + saved.drop(2)
        assertEquals(merged, tables())
        assertEquals(linked, links())
        tap("从文件恢复")                                    // picked, then cancelled: nothing restored, its copy removed
        pick(Intent.ACTION_OPEN_DOCUMENT, picked)
        tap("取消")
        assertEquals(merged, tables())
        assertEquals(emptyList<String>(), rule.activity.cacheDir.list()!!.filter { it.startsWith("restore_") })

        tap(listed.name)
        tap("替换：清空现有数据后恢复")
        tap("恢复")
        toast("账单：2条（跳过0）")
        assertEquals(saved, tables())
        assertEquals(linked, links())                        // replaced rows keep the ids the bills hold

        // A picked file that is invalid or too new is refused with its message (replace mode is still chosen) and writes nothing.
        val json = picked.readText()
        listOf(json.replace("\"type\": \"expense\"", "\"type\": \"支出\"") to "恢复失败：备份中包含无效账单，未写入任何数据",
            json.replace("\"version\": 2", "\"version\": 3") to "恢复失败：备份文件版本过高（v3），请更新应用").forEach { (text, message) ->
            tap("从文件恢复")
            pick(Intent.ACTION_OPEN_DOCUMENT, File(rule.activity.filesDir, "bad.json").apply { writeText(text) })
            tap("恢复")
            toast(message)
            assertEquals(saved, tables())
        }
        rule.waitFor { rule.activity.cacheDir.list()!!.none { it.startsWith("restore_") } }
    }

    @Test fun excelExportWritesTheBillsOfTheRange() {
        runBlocking {
            repo.insertBill(bill("A", 12.5)); repo.insertBill(bill("B", 800.0, monthStart + 86_400_000, "income"))
            repo.insertBill(bill("C", 7.0, monthStart - 86_400_000))   // the month before
        }
        rule.openTab("我的")
        fun exported(name: String): List<String> {
            val out = File(rule.activity.filesDir, name)
            pick(Intent.ACTION_CREATE_DOCUMENT, out)
            toast("导出成功")
            return out.inputStream().use { XlsxParser.parse(it, "auto") }.bills.map { "${it.type} ${it.amount} ${it.counterparty}" }.sorted()
        }
        tap("导出 Excel")
        tap("导出")                                          // the current month
        assertEquals(listOf("expense 12.5 商户A", "income 800.0 商户B"), exported("month.xlsx"))

        val day = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        fun range(start: String, end: String) {
            rule.onNode(hasText("开始日期", substring = true) and hasSetTextAction()).performTextReplacement(start)
            rule.onNode(hasText("结束日期", substring = true) and hasSetTextAction()).performTextReplacement(end)
            tap("导出")
        }
        tap("导出 Excel")
        tap("按日期范围")
        range(day.format(monthStart), day.format(monthStart - 86_400_000))   // ends before it starts
        toast("请输入有效日期")
        range(day.format(monthStart - 86_400_000), day.format(monthStart))
        assertEquals(listOf("expense 12.5 商户A", "expense 7.0 商户C"), exported("range.xlsx"))
    }

    @Test fun clearAllDataBacksUpThenRemovesOnlyBills() {
        val before = seed()
        rule.openTab("我的")
        tap("清空全部数据")
        tap("清空")
        toast("已清空全部账单")
        assertEquals(listOf(emptyList<String>()) + before.drop(1), tables())
        val backup = File(rule.viewModel().listBackupFiles().single().path)
        assertEquals(listOf("A", "B"), JsonParser.parseString(backup.readText()).asJsonObject["bills"].asJsonArray
            .map { it.asJsonObject["transactionId"].asString }.sorted())
    }
}
