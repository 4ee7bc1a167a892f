/*
 * Starts MainActivity under Robolectric and imports bills the way a user would: statement files
 * handed back by the document picker, and payment SMS read from a stub inbox. `pick()` taps the
 * import button and answers the picker with a ClipData of file URIs. It then returns the toast
 * that reports the result. `bills()` reduces the table to a set of platform, type, amount and
 * counterparty strings. The file test imports a mix of formats twice, to check the counts and the
 * skipping of duplicates. The SMS test goes through a denied permission, then a 7-day scan with
 * one message unchecked, then a 30-day scan.
 */
package com.bellebex.aggregator

import android.Manifest
import android.app.Activity
import android.content.ClipData
import android.content.ContentValues
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.provider.Telephony
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.bellebex.aggregator.data.db.entity.BillEntity
import com.bellebex.aggregator.stubs.SmsInboxProvider
import com.bellebex.aggregator.util.ExcelExporter
import java.io.File
import java.nio.charset.Charset
import java.util.concurrent.TimeUnit.DAYS
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** From the app's start: statement files picked in the document picker, and payment SMS. */
@RunWith(RobolectricTestRunner::class)
class HomeImportTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    /**
     * A set, so the order in which bills were inserted does not matter to the comparisons.
     */
    private fun bills() = runBlocking { rule.repo().getAllBillsOnce() }.map { "${it.sourcePlatform} ${it.type} ${it.amount} ${it.counterparty}" }.toSet()

    /** Taps 导入账单, answers the picker with [files] and returns the toast that reports the import. */
    private fun pick(vararg files: File): String {
        // The count from before the tap makes the wait below end only on a new toast, not on one
        // left by an earlier import.
        val toasts = ShadowToast.shownToastCount()
        rule.onNodeWithText("导入账单").performClick()
        rule.waitForIdle()
        val request = shadowOf(rule.activity).nextStartedActivityForResult
        val uris = files.map { Uri.fromFile(it) }
        // Several files come back as a ClipData, as from a multi-select picker: the first URI
        // starts the clip and the others are added as items.
        val clip = ClipData.newRawUri(null, uris[0]).apply { uris.drop(1).forEach { addItem(ClipData.Item(it)) } }
        rule.activity.activityResultRegistry.dispatchResult(request.requestCode, Activity.RESULT_OK, Intent().apply { clipData = clip })
        // The import finishes after the click returns, and the report toast is the only sign of
        // its end.
        rule.waitFor { ShadowToast.shownToastCount() > toasts }
        return ShadowToast.getTextOfLatestToast()
    }

    @Test fun importPickedStatementFiles() {
        rule.waitForText("导入账单")
        fun file(name: String, text: String, charset: Charset = Charsets.UTF_8) = File(rule.activity.cacheDir, name).apply { writeText(text, charset) }
        // Written in GB18030 rather than UTF-8, so the importer must read this encoding for the
        // WeChat rows to appear.
        val wechat = file("wechat.csv", """
            微信支付账单明细
            交易时间,交易类型,交易对方,商品,收/支,金额(元),支付方式,当前状态,交易单号,商户单号,备注
            2024-03-15 12:30:00,商户消费,美团外卖,午餐,支出,¥25.50,零钱,支付成功,4200001,1001,/
            2024-03-16 09:00:00,微信红包,张三,/,收入,¥88.00,/,已存入零钱,1000002,/,/
        """.trimIndent(), Charset.forName("GB18030"))
        // The second row is marked 不计收支, and it is absent from the expected bills.
        val alipay = file("alipay.csv", """
            交易时间,交易分类,交易对方,对方账号,商品说明,收/支,金额,收/付款方式,交易状态,交易订单号,商家订单号,备注
            2024-03-18 18:20:11,餐饮美食,肯德基,k@x.com,套餐,支出,35.00,花呗,交易成功,2024031800001,T1,
            2024-03-19 08:00:00,转账红包,李四,l@x.com,转账,不计收支,10.00,余额,交易成功,2024031900002,,
        """.trimIndent())
        val xlsx = File(rule.activity.cacheDir, "bills.xlsx")
        // A one-bill workbook made by the app's own exporter; the expected set records its bill
        // under the alipay platform.
        ExcelExporter.export(listOf(BillEntity(amount = 9.9, type = "expense", category = "餐饮", counterparty = "瑞幸", date = 1710000000000,
            sourceType = "manual", sourcePlatform = "manual", transactionId = "X1")), xlsx.path)
        // A workbook with no bills, which counts as a failed file in the second import.
        val empty = File(rule.activity.cacheDir, "empty.xlsx").also { ExcelExporter.export(emptyList(), it.path) }
        val xls = file("old.xls", "x")
        val unknown = file("other.csv", "日期,金额\n2024-03-01,5.00")

        // Four files are picked and three are processed; the .xls fails. The four bills are two
        // WeChat rows, one Alipay row and the single xlsx bill, and the .xls message follows the
        // counts.
        assertEquals("已处理3个文件，导入4条，跳过重复0条，失败1条\n不支持旧版 .xls，请导出为 .xlsx 或 .csv", pick(wechat, alipay, xls, xlsx))
        val imported = setOf("wechat expense 25.5 美团外卖", "wechat income 88.0 张三", "alipay expense 35.0 肯德基", "alipay expense 9.9 瑞幸")
        assertEquals(imported, bills())
        // Again: every bill is a duplicate now; the first failure's message is shown.
        assertEquals("已处理3个文件，导入0条，跳过重复4条，失败2条\n未识别到微信或支付宝 CSV 账单", pick(unknown, xlsx, wechat, alipay, empty))
        // The set is unchanged, so the second import doubled nothing.
        assertEquals(imported, bills())
    }

    @Test fun smsImportAsksPermissionThenImportsSelected() {
        // Registers a stub provider so that the app's queries of the SMS content URI read the rows
        // inserted below.
        val inbox = SmsInboxProvider.register()
        val now = System.currentTimeMillis()
        // The messages are 1, 2, 1 and 20 days old, respectively. The verification code message
        // and the 20-day-old one must stay out of the 7-day scan.
        listOf(
            "您账户8888于03月15日12:30在【财付通-美团外卖】快捷支付35.50元，可用余额1234.56。【招商银行】" to 1L,
            "您尾号6666卡3月15日12:30在星巴克咖啡支出(消费)42.00元，余额2,018.30元。【工商银行】" to 2L,
            "【招商银行】您的验证码为123456，5分钟内有效。" to 1L,
            "您尾号1234的储蓄卡3月15日12时30分消费支出人民币128.00元,活期余额3,456.78元。[建设银行]" to 20L
        ).forEach { (body, days) ->
            inbox.insert(Telephony.Sms.CONTENT_URI, ContentValues().apply { put("body", body); put("date", now - DAYS.toMillis(days)) })
        }
        // Denied: the help dialog, whose 去设置 opens this app's system settings.
        rule.waitForText("短信导入")
        rule.onNodeWithText("短信导入").performClick()
        rule.waitForIdle()
        val request = shadowOf(rule.activity).lastRequestedPermission
        // The permission request is answered with -1, which is PackageManager.PERMISSION_DENIED.
        rule.activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(-1))
        rule.waitForText("需要短信权限")
        rule.onNodeWithText("去设置").performClick()
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(rule.activity).nextStartedActivity.action)

        // Granted: the last 7 days' payment messages are listed; the code message and the older one are not.
        shadowOf(rule.activity.application).grantPermissions(Manifest.permission.READ_SMS)
        // With the permission now granted, the same button leads to the scan options instead of
        // the help dialog.
        rule.onNodeWithText("短信导入").performClick()
        rule.onNodeWithText("开始扫描").performClick()
        rule.waitForText("选择要导入的账单")
        rule.onNodeWithText("¥35.50").assertExists()
        rule.onNodeWithText("¥42.00").assertExists()
        val boxes = rule.onAllNodes(isToggleable())
        assertEquals(2, boxes.fetchSemanticsNodes().size)
        boxes[1].performClick()                          // leave out the older 星巴克 message
        rule.onNodeWithText("导入").performClick()
        rule.waitFor { ShadowToast.getTextOfLatestToast()?.contains("导入1条") == true }
        // The platform comes from the bank name in the message, and the counterparty comes from
        // the merchant it names.
        assertEquals(setOf("招商银行 expense 35.5 财付通-美团外卖"), bills())

        // The last 30 days list the older message too; the one imported before is skipped.
        rule.onNodeWithText("短信导入").performClick()
        rule.onAllNodes(isSelectable() and hasAnySibling(hasText("最近30天")))[1].performClick()  // its radio button
        rule.onNodeWithText("开始扫描").performClick()
        rule.waitForText("¥128.00")
        rule.onNodeWithText("导入").performClick()
        // The 30-day scan lists three payment messages. It imports the two not yet imported and
        // skips the 美团 one, leaving three bills.
        rule.waitFor { ShadowToast.getTextOfLatestToast()?.contains("导入2条，跳过重复1条") == true }
        assertEquals(3, bills().size)
    }
}
