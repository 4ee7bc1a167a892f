package com.bellebex.aggregator.util

import android.util.Xml
import java.io.InputStream
import java.util.zip.ZipInputStream
import org.xmlpull.v1.XmlPullParser

/**
 * 读取微信 / 支付宝导出的 .xlsx 账单：取第一个工作表的单元格文本（共享字符串、内联字符串、
 * 数字），再按 CsvParser 相同的列名规则转换成账单。
 */
object XlsxParser {

    /**
     * platform 为 "wechat" / "alipay" 时按该格式解析；"auto" 时按列名行识别，认不出返回空结果。
     */
    fun parse(input: InputStream, platform: String): CsvParseResult {
        val entries = mutableMapOf<String, ByteArray>()
        ZipInputStream(input).use { zip ->
            while (true) {
                val entry = zip.nextEntry ?: break
                if (entry.name == "xl/sharedStrings.xml" || entry.name.startsWith("xl/worksheets/sheet")) {
                    entries[entry.name] = zip.readBytes()
                }
            }
        }
        val sheetName = entries.keys.filter { it.startsWith("xl/worksheets/sheet") }
            .minByOrNull { it.removePrefix("xl/worksheets/sheet").removeSuffix(".xml").toIntOrNull() ?: Int.MAX_VALUE }
            ?: throw IllegalArgumentException("XLSX 文件中没有工作表")
        val shared = entries["xl/sharedStrings.xml"]?.let { readSharedStrings(it) } ?: emptyList()
        val rows = readSheet(entries.getValue(sheetName), shared)

        val layout = when (platform) {
            "wechat" -> CsvParser.WECHAT
            "alipay" -> CsvParser.ALIPAY
            else -> when {
                rows.any { CsvParser.isHeader(it, CsvParser.ALIPAY) } -> CsvParser.ALIPAY
                rows.any { CsvParser.isHeader(it, CsvParser.WECHAT) } -> CsvParser.WECHAT
                else -> return CsvParseResult(emptyList(), 0, 0)
            }
        }
        return CsvParser.parseRows(rows, layout, "xlsx")
    }

    private fun newParser(bytes: ByteArray): XmlPullParser =
        Xml.newPullParser().apply {
            setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true)
            setInput(bytes.inputStream(), "UTF-8")
        }

    /** 每个 <si> 一条，富文本的各段 <t> 连起来；注音 <rPh> 不算。 */
    private fun readSharedStrings(bytes: ByteArray): List<String> {
        val parser = newParser(bytes)
        val strings = mutableListOf<String>()
        val current = StringBuilder()
        var inPhonetic = false
        while (true) {
            when (parser.next()) {
                XmlPullParser.END_DOCUMENT -> return strings
                XmlPullParser.START_TAG -> when (parser.name) {
                    "si" -> current.setLength(0)
                    "rPh" -> inPhonetic = true
                    "t" -> if (!inPhonetic) current.append(parser.nextText())
                }
                XmlPullParser.END_TAG -> when (parser.name) {
                    "si" -> strings.add(current.toString())
                    "rPh" -> inPhonetic = false
                }
            }
        }
    }

    /** 工作表 → 行列表；缺的单元格（按 r="B3" 的列号）补空串。 */
    private fun readSheet(bytes: ByteArray, shared: List<String>): List<List<String>> {
        val parser = newParser(bytes)
        val rows = mutableListOf<List<String>>()
        var row = mutableListOf<String>()
        var cellType = ""
        var cellColumn = 0
        val value = StringBuilder()
        while (true) {
            when (parser.next()) {
                XmlPullParser.END_DOCUMENT -> return rows
                XmlPullParser.START_TAG -> when (parser.name) {
                    "row" -> row = mutableListOf()
                    "c" -> {
                        cellType = parser.getAttributeValue(null, "t") ?: ""
                        cellColumn = parser.getAttributeValue(null, "r")?.let { columnIndex(it) } ?: row.size
                        value.setLength(0)
                    }
                    "v" -> value.append(parser.nextText())
                    "t" -> if (cellType == "inlineStr") value.append(parser.nextText())
                }
                XmlPullParser.END_TAG -> when (parser.name) {
                    "c" -> {
                        val text = when (cellType) {
                            "s" -> value.toString().trim().toIntOrNull()?.let { shared.getOrNull(it) } ?: ""
                            "b" -> if (value.toString() == "1") "TRUE" else "FALSE"
                            else -> value.toString()
                        }
                        while (row.size < cellColumn) row.add("")
                        row.add(text)
                    }
                    "row" -> rows.add(row)
                }
            }
        }
    }

    /** "AB12" → 27（从 0 起）。 */
    private fun columnIndex(reference: String): Int {
        var index = 0
        for (ch in reference) {
            if (ch !in 'A'..'Z') break
            index = index * 26 + (ch - 'A' + 1)
        }
        return index - 1
    }
}
