/*
 * Feeds statement files through MainViewModel's asynchronous importFiles and exportExcel, then
 * checks the ImportResult counts and the stored rows. The view model is built over the repository
 * of a Robolectric-created listener service. The fixtures hold a WeChat CSV in UTF-8 with a BOM
 * and an Alipay CSV in GB18030, each including rows the import is expected to skip. A hand-built
 * XLSX zip of shared strings and one sheet checks how XlsxParser reads cells. The await helper
 * turns each callback into a return value by idling the main looper until the result arrives.
 */
package com.bellebex.aggregator

import android.net.Uri
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.bellebex.aggregator.notification.BillNotificationListenerService
import com.bellebex.aggregator.ui.ImportResult
import com.bellebex.aggregator.ui.MainViewModel
import com.bellebex.aggregator.util.DateUtils
import com.bellebex.aggregator.util.XlsxParser
import java.io.ByteArrayOutputStream
import java.io.File
import java.nio.charset.Charset
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Statement files through MainViewModel's import (decoding, platform detection, CsvParser), XlsxParser and the export. */
@RunWith(RobolectricTestRunner::class)
class ImportExportRulesTest {
    @get:Rule val dir = TemporaryFolder()
    /**
     * The service is created only to reach its repository, so the view model and the assertions
     * use the same store.
     */
    private val repo = Robolectric.buildService(BillNotificationListenerService::class.java).create().get().repository
    private val vm = MainViewModel(ApplicationProvider.getApplicationContext(), repo)

    /**
     * Of the five rows, only the paid 美团外卖 expense and the 红包 income are expected to import. The
     * withdrawal has no 收/支 direction, the 京东 order is closed, and the last row's amount is abc. A
     * tab follows each order number, as in the statement files.
     */
    private val wechatCsv = """
        微信支付账单明细,,,
        共5笔记录,,,
        ----------------------微信支付账单明细列表--------------------,,,
        交易时间,交易类型,交易对方,商品,收/支,金额(元),支付方式,当前状态,交易单号,商户单号,备注
        2024-03-15 12:30:00,商户消费,美团外卖,"午餐,两份",支出,¥25.50,零钱,支付成功,4200001	,1001	,/
        2024-03-16 09:00:00,微信红包,张三,/,收入,¥88.00,/,已存入零钱,1000002	,/,/
        2024-03-17 10:00:00,零钱提现,招商银行,/,/,¥100.00,零钱,提现已到账,2300003	,/,/
        2024-03-18 10:00:00,商户消费,京东,/,支出,¥12.00,零钱,已关闭,4200004	,/,/
        2024-03-19 10:00:00,商户消费,京东,/,支出,abc,零钱,支付成功,4200005	,/,/
    """.trimIndent()

    /**
     * The 不计收支 transfer is expected to be skipped, and the quoted "1,234.00" is expected to read
     * as 1234.0.
     */
    private val alipayCsv = """
        支付宝交易记录明细查询
        交易时间,交易分类,交易对方,对方账号,商品说明,收/支,金额,收/付款方式,交易状态,交易订单号,商家订单号,备注,
        2024-03-18 18:20:11,餐饮美食,A&W美食,aw@yum.com,套餐,支出,35.00,花呗,交易成功,2024031800001	,T1	,,
        2024-03-19 08:00:00,转账红包,李四,li@qq.com,转账,不计收支,10.00,余额,交易成功,2024031900002	,,,
        2024-03-20 08:00:00,退款,王五,w@qq.com,退款,收入,"1,234.00",余额,交易成功,2024032000003	,,,
    """.trimIndent()

    private fun file(name: String, bytes: ByteArray) = dir.newFile(name).apply { writeBytes(bytes) }

    /**
     * Starts the call with a callback that stores its argument, then idles the main looper every
     * 10 ms for up to 10 s. If no result arrives by then, result!! throws and the test fails.
     */
    private fun <T> await(start: ((T) -> Unit) -> Unit): T {
        var result: T? = null
        start { result = it }
        val deadline = System.currentTimeMillis() + 10_000
        while (result == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10)
        }
        return result!!
    }

    private fun import(vararg files: File): ImportResult = await { done -> vm.importFiles(files.map { Uri.fromFile(it) }) { done(it) } }

    @Test fun csvFilesInBothEncodingsImportOnceAndExportReadsBack() {
        // The BOM prefix means UTF-8 decoding has to cope with a leading byte-order mark.
        val wechat = file("wechat.csv", ("\uFEFF" + wechatCsv).toByteArray(Charsets.UTF_8))
        val alipay = file("alipay.csv", alipayCsv.toByteArray(Charset.forName("GB18030")))
        val other = file("other.csv", "日期,金额\n2024-03-01,5.00".toByteArray())
        // other.csv has neither platform's header, which gives the message, and old.xls is never
        // written, so it names a file that does not exist.
        assertEquals(
            ImportResult(4, 0, 3, 2, "未识别到微信或支付宝 CSV 账单"),
            import(wechat, alipay, other, File(dir.root, "old.xls"))
        )
        // Sorted by date, because the order of insertion is not part of what is checked.
        val bills = runBlocking { repo.getAllBillsOnce() }.sortedBy { it.date }
        assertEquals(
            listOf("wechat expense 25.5 美团外卖", "wechat income 88.0 张三", "alipay expense 35.0 A&W美食", "alipay income 1234.0 王五"),
            bills.map { "${it.sourcePlatform} ${it.type} ${it.amount} ${it.counterparty}" }
        )
        // The note keeps the comma from its quoted field, the transaction id is stored without its
        // trailing tab, and the category defaults to 待分类.
        assertEquals(listOf("午餐,两份", "4200001", "待分类"), bills[0].let { listOf(it.note, it.transactionId, it.category) })
        // Importing the same two files again is expected to report 4 in the second field rather
        // than the first.
        assertEquals(ImportResult(0, 4, 1, 2), import(wechat, alipay))

        val xlsx = File(dir.root, "export.xlsx").path
        val (start, end) = DateUtils.getMonthRange(2024, 3)
        // The March 2024 range covers all four imported bills, so the export should hold every one
        // of them.
        assertEquals(true, await { done -> vm.exportExcel(xlsx, start, end) { done(it) } })
        val back = File(xlsx).inputStream().use { XlsxParser.parse(it, "auto") }.bills.sortedBy { it.date }
        fun key(b: List<com.bellebex.aggregator.data.db.entity.BillEntity>) =
            b.map { listOf(it.date, it.type, it.amount, it.counterparty, it.note, it.paymentMethod, it.transactionId) }
        // The listed fields must read back equal and in the same date order, so the export keeps
        // date precision, the note and the transaction id.
        assertEquals(key(bills), key(back))
    }

    @Test fun xlsxWithSharedStringsAndGapsParses() {
        val strings = listOf("交易时间", "交易类型", "交易对方", "商品", "收/支", "金额(元)", "当前状态", "商户消费", "支出", "支付成功")
        // The last shared string, index 10, is split into two runs plus a phonetic rPh run; the
        // expected counterparty 美团外卖 means the runs are joined and the rPh text is dropped.
        val sst = strings.joinToString("") { "<si><t>$it</t></si>" } + "<si><r><t>美团</t></r><r><t>外卖</t></r><rPh><t>mt</t></rPh></si>"
        fun s(ref: String, i: Int) = "<c r=\"$ref\" t=\"s\"><v>$i</v></c>"
        // The header fills A1 to G1 from shared strings 0 to 6. Row 2 mixes an inline string,
        // shared strings and a bare number in F. D2 is left out, so 商品 is a gap that reads back as
        // an empty note.
        val sheet = "<row r=\"1\">" + (0..6).joinToString("") { s("${'A' + it}1", it) } + "</row><row r=\"2\">" +
            "<c r=\"A2\" t=\"inlineStr\"><is><t>2024-03-15 12:30:00</t></is></c>" + s("B2", 7) + s("C2", 10) +
            s("E2", 8) + "<c r=\"F2\"><v>25.5</v></c>" + s("G2", 9) + "</row>"
        val ns = "xmlns=\"http://schemas.openxmlformats.org/spreadsheetml/2006/main\""
        // The zip holds only these two entries, so the parser must find the sheet and its strings
        // without any workbook part.
        val bytes = ByteArrayOutputStream().also { out ->
            ZipOutputStream(out).use { zip ->
                mapOf("xl/sharedStrings.xml" to "<sst $ns>$sst</sst>", "xl/worksheets/sheet1.xml" to "<worksheet $ns><sheetData>$sheet</sheetData></worksheet>")
                    .forEach { (name, xml) -> zip.putNextEntry(ZipEntry(name)); zip.write(xml.toByteArray()); zip.closeEntry() }
            }
        }.toByteArray()
        // With "auto", the platform is expected to be detected as wechat from the header cells.
        val bill = XlsxParser.parse(bytes.inputStream(), "auto").bills.single()
        assertEquals(
            listOf("wechat", "xlsx", "expense", 25.5, "美团外卖", "", "商户消费"),
            listOf(bill.sourcePlatform, bill.sourceType, bill.type, bill.amount, bill.counterparty, bill.note, bill.sourceRawCategory)
        )
    }
}
