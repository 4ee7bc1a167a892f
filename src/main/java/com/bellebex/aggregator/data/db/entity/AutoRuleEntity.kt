package com.bellebex.aggregator.data.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * 自动化分类规则实体
 * 条件: field operator value
 */
@Entity(tableName = "auto_rules")
data class AutoRuleEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0L,
    val name: String,
    val conditionField: String,     // 条件字段
    val conditionOp: String,        // 条件运算符
    val conditionValue: String,     // 条件值
    val targetCategory: String,     // 匹配后分到此分类
    val priority: Int = 100,        // 优先级
    val enabled: Boolean = true
)
