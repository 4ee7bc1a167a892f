/*
 * Room row for the bills table, holding one transaction's amount, classification, counterparty and
 * source. Several properties are stored under other column names, so raw SQL must use
 * total_amount, tx_date_ms, source_platform, external_id and raw_source_id.
 */
package com.bellebex.aggregator.data.db.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * No indices or foreign keys are declared, so the database does not check smsId, activityId,
 * categoryId, autoRuleId or smsRuleId, all of which default to 0.
 */
@Entity(tableName = "bills")
data class BillEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0L,
    @ColumnInfo(name = "total_amount") val amount: Double,
    val type: String,
    val category: String,
    val counterparty: String = "",  // 商户/对方名称
    val paymentMethod: String = "", // 支付方式
    val note: String = "",
    @ColumnInfo(name = "tx_date_ms") val date: Long,
    val sourceType: String,
    @ColumnInfo(name = "source_platform") val sourcePlatform: String,
    val sourceRawCategory: String = "",  // 三方平台原始分类
    @ColumnInfo(name = "external_id") val transactionId: String = "", // 流水号
    @ColumnInfo(name = "raw_source_id") val smsId: Long = 0L,          // 关联的短信ID
    val createdAt: Long = System.currentTimeMillis(),
    val updatedAt: Long = System.currentTimeMillis(),
    val activityId: Long = 0L,
    val categoryId: Long = 0L,
    val autoRuleId: Long = 0L,
    val smsRuleId: Long = 0L
)
