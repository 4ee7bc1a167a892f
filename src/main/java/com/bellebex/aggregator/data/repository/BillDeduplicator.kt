/*
 * Decides if two bills are one record: type and whole-cent amount must match, then equal non-blank
 * transaction IDs decide alone, and otherwise counterparty similarity plus a time window decides.
 * The object keeps no state, and normalizeAmount is a separate rounding helper.
 */
package com.bellebex.aggregator.data.repository

import com.bellebex.aggregator.data.db.entity.BillEntity
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * 账单去重判定器。
 *
 * 判定规则按可用信息分层：
 * - 两侧都有交易ID：交易ID相同就认为是同一笔。
 * - 否则：用 金额(分) + 交易方 + 时间窗口 兜底。
 *
 * 金额统一转成整数分比较，避免浮点精度问题。时间窗口：
 * - 两侧都有交易方时：5 分钟。
 * - 否则：30 秒。
 */
object BillDeduplicator {

    // 两侧都有交易方时的时间误差容忍窗口
    internal const val TIME_WINDOW_WITH_COUNTERPARTY_MS: Long = 5L * 60 * 1000
    // 缺少交易方时的时间误差窗口
    private const val TIME_WINDOW_NO_COUNTERPARTY_MS: Long = 30L * 1000

    /**
     * 判断 [incoming] 是否与 [existing] 是同一笔账单。
     */
    fun isDuplicate(existing: BillEntity, incoming: BillEntity): Boolean {
        // 类型必须一致，收支混淆直接算不同
        if (existing.type != incoming.type) return false

        // 金额用分比较，精度够用
        if (existing.amount.toCents() != incoming.amount.toCents()) return false

        // Whitespace-only IDs trim to empty and so count as missing.
        val existingId = existing.transactionId.trim()
        val incomingId = incoming.transactionId.trim()

        // 双方都有交易ID：交易ID是硬关键字，相同即重复
        if (existingId.isNotEmpty() && incomingId.isNotEmpty()) {
            // With both IDs present the date is never checked, so equal IDs match however far
            // apart, and different IDs never match.
            return existingId == incomingId
        }

        // 兜底：交易方 + 时间窗口
        val a = normalize(existing.counterparty)
        val b = normalize(incoming.counterparty)
        val hasIdentity = a.isNotEmpty() && b.isNotEmpty()
        // Containment lets "shopa" match "shopabc"; if either side is empty the name check is
        // skipped entirely.
        if (hasIdentity) {
            // 两侧交易方规范化后须一致（或互为包含）
            if (a != b && !a.contains(b) && !b.contains(a)) return false
        }

        val window = if (hasIdentity) TIME_WINDOW_WITH_COUNTERPARTY_MS else TIME_WINDOW_NO_COUNTERPARTY_MS
        // E.g. dates 40 s apart match only when both counterparties are set (300000 ms window),
        // not under the 30000 ms window.
        return kotlin.math.abs(existing.date - incoming.date) <= window
    }

    /**
     * 金额标准化：保留两位小数（分），抹掉浮点误差。
     * 例如 21.999999999 → 22.00
     */
    fun normalizeAmount(amount: Double): Double {
        return BigDecimal.valueOf(amount)
            .setScale(2, RoundingMode.HALF_UP)
            .toDouble()
    }

    private fun Double.toCents(): Long = BigDecimal.valueOf(this)
        .movePointRight(2)
        .setScale(0, RoundingMode.HALF_UP)
        .longValueExact()

    /** 去掉空白和标点，小写化，便于“美团外卖”和“美团 外卖”比较。 */
    private fun normalize(value: String): String =
        value.trim().lowercase()
            .replace(Regex("[\\s\\p{Punct}，。！？：；、（）【】《》]+"), "")
}
