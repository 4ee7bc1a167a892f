package com.bellebex.aggregator

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.bellebex.aggregator.data.db.entity.BillEntity
import com.bellebex.aggregator.notification.BillNotificationListenerService
import com.bellebex.aggregator.ui.MainViewModel
import com.bellebex.aggregator.ui.settings.SettingsScreen
import com.bellebex.aggregator.util.XlsxParser
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/** 我的: add a category, clear all data, restore the backup it left, export the month, restore a picked file. */
@RunWith(RobolectricTestRunner::class)
class SettingsScreenTest {
    @get:Rule val rule = createEmptyComposeRule()
    private val repo = Robolectric.buildService(BillNotificationListenerService::class.java).create().get().repository

    private fun waitFor(check: suspend () -> Boolean) = rule.waitUntil(10_000) { runBlocking { check() } }

    @Test fun categoriesClearRestoreExport() {
        val vm = MainViewModel(ApplicationProvider.getApplicationContext(), repo)
        runBlocking {
            repo.insertBill(BillEntity(amount = 12.5, type = "expense", category = "餐饮", date = System.currentTimeMillis(), sourceType = "manual", sourcePlatform = "manual"))
        }
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent { SettingsScreen(vm, PaddingValues()) }

        rule.onNodeWithText("分类管理").performClick()
        rule.onAllNodesWithText("+")[0].performClick()
        rule.onNodeWithText("保存").performClick()          // blank name: the dialog stays, nothing saved
        rule.onNodeWithText("分类名称").performTextInput("宠物")
        rule.onNodeWithText("保存").performClick()
        waitFor { repo.getAllCategoriesOnce().any { it.name == "宠物" && it.type == "expense" } }
        rule.onNodeWithContentDescription("关闭").performClick()

        rule.onNodeWithText("清空全部数据").performClick()
        rule.onNodeWithText("清空").performClick()
        waitFor { repo.getAllBillsOnce().isEmpty() }
        waitFor { vm.listBackupFiles().isNotEmpty() }
        rule.onNode(hasScrollToIndexAction()).performScrollToNode(hasText("bill_backup_", substring = true))
        rule.onNodeWithText("bill_backup_", substring = true).performClick()
        rule.onNodeWithText("恢复").performClick()            // merge mode is the default
        waitFor { repo.getAllBillsOnce().size == 1 }

        rule.onNodeWithText("导出 Excel").performClick()
        rule.onNodeWithText("导出").performClick()            // the current month
        rule.waitForIdle()
        val picker = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, picker.intent.action)
        val out = File(activity.filesDir, "picked.xlsx")
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(out)))
        rule.waitUntil(10_000) { ShadowLooper.idleMainLooper(); out.length() > 0 }
        assertEquals(listOf(12.5), out.inputStream().use { XlsxParser.parse(it, "auto") }.bills.map { it.amount })

        // A picked backup file replaces all bills; its temporary copy is removed afterwards.
        runBlocking { repo.insertBill(BillEntity(amount = 3.0, type = "expense", category = "交通", date = 1L, sourceType = "manual", sourcePlatform = "manual")) }
        rule.onNode(hasScrollToIndexAction()).performScrollToNode(hasText("从文件恢复"))
        rule.onNodeWithText("从文件恢复").performClick()
        val open = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(open.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(File(vm.listBackupFiles()[0].path))))
        rule.onNodeWithText("替换：清空现有数据后恢复").performClick()
        rule.onNodeWithText("恢复").performClick()
        waitFor { repo.getAllBillsOnce().map { it.amount } == listOf(12.5) }
        rule.waitUntil(10_000) { ShadowLooper.idleMainLooper(); activity.cacheDir.list()!!.none { it.startsWith("restore_") } }
    }
}
