/*
 * Turns a notification from one of two supported package names into an income or expense
 * BillEntity, or returns null when it cannot. Income keywords are checked before expense keywords.
 * The first amount either pattern finds is used, and the counterparty comes from the title or the
 * cleaned text. A SHA-256 hash of the notification's identity becomes the transactionId.
 */
package com.bellebex.aggregator.util

import com.bellebex.aggregator.data.db.entity.BillEntity
import com.bellebex.aggregator.data.repository.BillDeduplicator
import java.security.MessageDigest

object NotificationBillParser {
    /**
     * Only these packages are parsed. The mapped value becomes sourcePlatform and chooses the
     * counterparty fallback label.
     */
    private val supportedPackages = mapOf(
        "com.tencent.mm" to "wechat",
        "com.eg.android.AlipayGphone" to "alipay"
    )

    /**
     * The first pattern needs a currency prefix and the second a trailing unit. Group 1 captures
     * digits with optional thousands commas and up to two decimals, so "¥1,234.5" gives 1234.5.
     */
    private val amountPatterns = listOf(
        Regex("(?:¥|￥|人民币)\\s*([0-9]+(?:,[0-9]{3})*(?:\\.[0-9]{1,2})?)"),
        Regex("([0-9]+(?:,[0-9]{3})*(?:\\.[0-9]{1,2})?)\\s*元")
    )
    private val incomeWords = listOf("收款", "到账", "收入", "已收")
    private val expenseWords = listOf("支付", "付款", "消费", "扣款", "转出", "支出")

    fun parse(packageName: String, title: String, text: String, postTime: Long, notificationKey: String): BillEntity? {
        val platform = supportedPackages[packageName] ?: return null
        val content = "$title $text".trim()
        if (content.isBlank()) return null

        // Income words are checked first, so content containing both kinds is labelled income.
        // Content with neither kind yields null.
        val type = when {
            incomeWords.any(content::contains) -> "income"
            expenseWords.any(content::contains) -> "expense"
            else -> return null
        }
        val amount = amountPatterns.firstNotNullOfOrNull { pattern ->
            pattern.find(content)?.groupValues?.getOrNull(1)?.replace(",", "")?.toDoubleOrNull()
        } ?: return null
        // Rejects zero, negative and non-finite amounts.
        if (!amount.isFinite() || amount <= 0) return null

        // Stable key so the same notification is not imported twice
        val raw = "$packageName|$notificationKey|$postTime|$content"
        return BillEntity(
            amount = BillDeduplicator.normalizeAmount(amount),
            type = type,
            category = "待分类",
            counterparty = extractCounterparty(title, text, platform),
            sourcePlatform = platform,
            note = content.take(100),
            date = postTime,
            sourceType = "notification",
            transactionId = "notification:${sha256(raw)}"
        )
    }

    /**
     * Returns the trimmed title, cut to 50 characters, unless it is blank or a generic app title.
     * Otherwise it strips amounts and transaction verbs from the text and falls back to a
     * per-platform label when nothing is left.
     */
    private fun extractCounterparty(title: String, text: String, platform: String): String {
        val genericTitles = setOf("微信支付", "微信", "支付宝", "服务通知", "支付通知")
        val cleanTitle = title.trim()
        if (cleanTitle.isNotBlank() && cleanTitle !in genericTitles) return cleanTitle.take(50)

        var rest = text
        amountPatterns.forEach { rest = it.replace(rest, "") }
        rest = Regex("(支付|付款|消费|扣款|转出|支出|收款|到账|收入|已收)(成功|完成)?").replace(rest, "")
        // Strips separators left at the edges after the removals above.
        rest = rest.trim(' ', '，', ',', '。', ':', '：', '-', '—').take(50)
        return rest.ifBlank { if (platform == "wechat") "微信交易" else "支付宝交易" }
    }

    /**
     * Gives a lowercase hex digest of 64 characters.
     */
    private fun sha256(value: String): String =
        MessageDigest.getInstance("SHA-256").digest(value.toByteArray(Charsets.UTF_8))
            .joinToString("") { "%02x".format(it) }
}
