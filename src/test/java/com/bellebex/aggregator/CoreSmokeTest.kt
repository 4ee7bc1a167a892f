package com.bellebex.aggregator

import android.app.Notification
import android.os.Process
import android.service.notification.StatusBarNotification
import androidx.test.core.app.ApplicationProvider
import com.bellebex.aggregator.data.db.entity.BillEntity
import com.bellebex.aggregator.notification.BillNotificationListenerService
import com.bellebex.aggregator.ui.HomeStateMappedFlow
import com.bellebex.aggregator.ui.MainViewModel
import com.bellebex.aggregator.util.CsvParser
import com.bellebex.aggregator.util.DateUtils
import com.bellebex.aggregator.util.ExcelExporter
import com.bellebex.aggregator.util.SmsParser
import com.bellebex.aggregator.util.XlsxParser
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Quick check of the core: Hilt-injected repository, Room schema, seed rules, parsers and the home state. */
@RunWith(RobolectricTestRunner::class)
class CoreSmokeTest {
    private val service = Robolectric.buildService(BillNotificationListenerService::class.java).create().get()
    private val repo = service.repository

    private val wechat = """
        微信支付账单明细,,,,,,,,
        微信昵称：[测试],,,,,,,,
        起始时间：[2024-03-01 00:00:00] 终止时间：[2024-03-31 23:59:59],,,,,,,,
        共3笔记录,,,,,,,,
        ----------------------微信支付账单明细列表--------------------,,,,,,,,
        交易时间,交易类型,交易对方,商品,收/支,金额(元),支付方式,当前状态,交易单号,商户单号,备注
        2024-03-15 12:30:00,商户消费,美团外卖,"美团订单,午餐",支出,¥25.50,零钱,支付成功,4200001234202403151234	,1001	,/
        2024-03-16 09:00:00,微信红包,张三,"/",收入,¥88.00,/,已存入零钱,1000039901202403160001	,/,/
        2024-03-17 10:00:00,零钱提现,招商银行,/,/,¥100.00,零钱,提现已到账,23000001	,/,/
    """.trimIndent().lines()

    private val alipay = """
        ------------------------------------------------------------------------------------
        导出信息：
        起始时间：[2024-03-01 00:00:00]    终止时间：[2024-03-31 23:59:59]
        ------------------------支付宝（中国）网络技术有限公司  电子客户回单------------------------
        交易时间,交易分类,交易对方,对方账号,商品说明,收/支,金额,收/付款方式,交易状态,交易订单号,商家订单号,备注,
        2024-03-18 18:20:11,餐饮美食,肯德基,kfc***@yum.com,肯德基订单 ,支出,35.00,花呗,交易成功,2024031822001400001	,T1	,,
        2024-03-19 08:00:00,转账红包,李四,li***@qq.com,转账,不计收支,10.00,余额,交易成功,2024031922001400002	,,,
    """.trimIndent().lines()

    @Test fun seedsAndSmsRules() = runBlocking {
        repo.initPresetCategories()
        repo.initSmsRules()
        assertEquals(22, repo.getAllCategoriesOnce().size)
        val rules = repo.getEnabledSmsRules()
        assertTrue(rules.size in 4..6)
        rules.forEach { rule ->
            val result = SmsParser.parse(rule.sampleSms, 1L, 1L, rules)
            assertEquals(rule.name, result.ruleName)
            assertTrue(result.bill!!.amount > 0)
        }
    }

    @Test fun notificationGivesOneBill() {
        val n = Notification.Builder(ApplicationProvider.getApplicationContext(), "c")
            .setContentTitle("微信支付").setContentText("微信支付收款88.00元").build()
        val sbn = StatusBarNotification("com.tencent.mm", "com.tencent.mm", 1, null, 0, 0, n, Process.myUserHandle(), null, 1_710_000_000_000L)
        service.onNotificationPosted(sbn)
        service.onNotificationPosted(sbn)
        Thread.sleep(1500)
        val bills = runBlocking { repo.getAllBillsOnce() }
        assertEquals(1, bills.size)
        assertEquals("income", bills[0].type)
        assertEquals(88.0, bills[0].amount, 0.001)
    }

    @Test fun parsersAndMonthState() = runBlocking {
        val w = CsvParser.parseWechat(wechat)
        assertEquals(2, w.bills.size); assertEquals(1, w.skipped)
        assertEquals("美团订单,午餐", w.bills[0].note)
        assertEquals("4200001234202403151234", w.bills[0].transactionId)
        val a = CsvParser.parseAlipay(alipay)
        assertEquals(1, a.bills.size); assertEquals(1, a.skipped)
        assertTrue(runCatching { CsvParser.parseAlipay(wechat) }.isFailure)

        val file = File.createTempFile("bills", ".xlsx")
        assertTrue(ExcelExporter.export(w.bills + a.bills, file.path))
        val back = file.inputStream().use { XlsxParser.parse(it, "auto") }
        assertEquals((w.bills + a.bills).map { it.amount to it.date }, back.bills.map { it.amount to it.date })

        (w.bills + a.bills).forEach { assertTrue(repo.insertImportedBillIfNew(it)) }
        back.bills.forEach { assertTrue(!repo.insertImportedBillIfNew(it)) }
        val (start, end) = DateUtils.getMonthRange(2024, 3)
        val summary = repo.getMonthSummary(start, end)
        assertEquals(60.5, summary.expense, 0.001); assertEquals(88.0, summary.income, 0.001)

        val vm = MainViewModel(ApplicationProvider.getApplicationContext(), repo)
        val state = HomeStateMappedFlow(repo.getAllBills(), vm, 2024, 3, start, end).first()
        assertEquals(60.5, state.totalExpense, 0.001)
        assertEquals(3, state.uncategorizedCount)
    }
}
