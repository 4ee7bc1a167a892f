package com.bellebex.aggregator.util

import com.bellebex.aggregator.data.db.entity.BillEntity
import com.bellebex.aggregator.data.repository.BillDeduplicator
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * 解析微信支付 / 支付宝导出的账单明细。
 *
 * 两种文件都是：若干行说明文字，一行列名，然后每笔交易一行。列按列名查找，不按位置，
 * 所以多出或缺少的非必需列不影响解析。收/支 既不是「支出」也不是「收入」的行（中性交易、
 * 不计收支）以及关闭、失败的交易计入 skipped；金额或时间读不出的行计入 failed。
 */
object CsvParser {

    /** 一种账单的列名；金额列按前缀匹配，如「金额(元)」。 */
    internal class Layout(
        val platform: String,
        val rawCategory: String,
        val note: String,
        val payMethod: String,
        val status: String,
        val transactionId: String,
        /** 只在这种账单的列名行里出现的列，用来认出列名行 */
        val marker: String
    )

    internal val WECHAT = Layout("wechat", "交易类型", "商品", "支付方式", "当前状态", "交易单号", "交易类型")
    internal val ALIPAY = Layout("alipay", "交易分类", "商品说明", "收/付款方式", "交易状态", "交易订单号", "交易分类")

    private val dateFormats = listOf("yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy/M/d H:mm:ss", "yyyy/M/d H:mm")

    /** 微信支付账单明细（交易时间,交易类型,交易对方,商品,收/支,金额(元),支付方式,当前状态,交易单号,商户单号,备注）。 */
    fun parseWechat(lines: List<String>): CsvParseResult = parseRows(splitCsv(lines), WECHAT, "csv")

    /** 支付宝交易明细（交易时间,交易分类,交易对方,对方账号,商品说明,收/支,金额,收/付款方式,交易状态,交易订单号,…）。 */
    fun parseAlipay(lines: List<String>): CsvParseResult = parseRows(splitCsv(lines), ALIPAY, "csv")

    /**
     * 找到列名行后逐行转换成账单。找不到列名行时抛出异常，调用方把它记为文件失败。
     */
    internal fun parseRows(rows: List<List<String>>, layout: Layout, sourceType: String): CsvParseResult {
        val headerIndex = rows.indexOfFirst { row -> isHeader(row, layout) }
        require(headerIndex >= 0) {
            if (layout === WECHAT) "未找到微信账单的列名行" else "未找到支付宝账单的列名行"
        }
        val header = rows[headerIndex].map { clean(it) }
        fun col(name: String): Int = header.indexOf(name).takeIf { it >= 0 }
            ?: header.indexOfFirst { it.startsWith(name) }

        val timeCol = col("交易时间")
        val counterpartyCol = col("交易对方")
        val directionCol = col("收/支")
        val amountCol = col("金额")
        val rawCategoryCol = col(layout.rawCategory)
        val noteCol = col(layout.note)
        val payCol = col(layout.payMethod)
        val statusCol = col(layout.status)
        val txIdCol = col(layout.transactionId)

        val bills = mutableListOf<BillEntity>()
        var skipped = 0
        var failed = 0
        for (row in rows.drop(headerIndex + 1)) {
            fun cell(index: Int): String = if (index >= 0) clean(row.getOrElse(index) { "" }) else ""
            // Blank lines and the dashed lines around the list carry no transaction.
            if (row.all { clean(it).isEmpty() } || cell(0).startsWith("---")) continue

            val type = when (cell(directionCol)) {
                "支出" -> "expense"
                "收入" -> "income"
                else -> { skipped++; continue }
            }
            val status = cell(statusCol)
            if (status.contains("关闭") || status.contains("失败")) { skipped++; continue }

            val amount = cell(amountCol).replace("¥", "").replace("￥", "").replace(",", "").trim().toDoubleOrNull()
            val date = parseDate(cell(timeCol))
            if (amount == null || !amount.isFinite() || amount <= 0 || date == null) { failed++; continue }

            bills += BillEntity(
                amount = BillDeduplicator.normalizeAmount(amount),
                type = type,
                category = "待分类",
                counterparty = cell(counterpartyCol),
                paymentMethod = cell(payCol),
                note = cell(noteCol),
                date = date,
                sourceType = sourceType,
                sourcePlatform = layout.platform,
                sourceRawCategory = cell(rawCategoryCol),
                transactionId = cell(txIdCol)
            )
        }
        return CsvParseResult(bills, skipped, failed)
    }

    internal fun isHeader(row: List<String>, layout: Layout): Boolean {
        val names = row.map { clean(it) }
        return "交易时间" in names && "收/支" in names && layout.marker in names
    }

    /** 去掉两端空白、制表符；微信用「/」表示空。 */
    private fun clean(value: String): String = value.trim().let { if (it == "/") "" else it }

    private fun parseDate(text: String): Long? {
        for (pattern in dateFormats) {
            val format = SimpleDateFormat(pattern, Locale.ROOT).apply { isLenient = false }
            val parsed = runCatching { format.parse(text) }.getOrNull() ?: continue
            return parsed.time
        }
        return null
    }

    /**
     * 按 CSV 规则拆分：双引号包住的字段可含逗号和换行，"" 表示一个引号。
     */
    private fun splitCsv(lines: List<String>): List<List<String>> {
        val rows = mutableListOf<List<String>>()
        var row = mutableListOf<String>()
        val field = StringBuilder()
        var inQuotes = false
        for (line in lines) {
            var i = 0
            while (i < line.length) {
                val ch = line[i]
                when {
                    inQuotes && ch == '"' && i + 1 < line.length && line[i + 1] == '"' -> { field.append('"'); i++ }
                    ch == '"' -> inQuotes = !inQuotes
                    !inQuotes && ch == ',' -> { row.add(field.toString()); field.setLength(0) }
                    else -> field.append(ch)
                }
                i++
            }
            if (inQuotes) {
                field.append('\n')
            } else {
                row.add(field.toString())
                field.setLength(0)
                rows.add(row)
                row = mutableListOf()
            }
        }
        if (inQuotes) { row.add(field.toString()); rows.add(row) }
        return rows
    }
}
