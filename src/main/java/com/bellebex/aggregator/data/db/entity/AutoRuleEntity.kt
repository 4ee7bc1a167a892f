package com.bellebex.aggregator.data.db.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * 自动化分类规则实体
 * 条件: field operator value
 */
@Entity(tableName = "auto_category_rules")
data class AutoRuleEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0L,
    @ColumnInfo(name = "keyword") val name: String,
    @ColumnInfo(name = "match_field") val conditionField: String,     // 条件字段
    @ColumnInfo(name = "match_mode") val conditionOp: String,        // 条件运算符
    @ColumnInfo(name = "amount_condition") val conditionValue: String,     // 条件值
    @ColumnInfo(name = "target_category") val targetCategory: String,     // 匹配后分到此分类
    val priority: Int = 100,        // 优先级
    @ColumnInfo(name = "datetime") val createdAt: Long = System.currentTimeMillis(),
    val enabled: Boolean = true
)
