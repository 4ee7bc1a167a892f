/*
 * Room row for the activities table; an id of 0 lets Room assign a key on insert, and both
 * timestamps default to the construction time in epoch milliseconds.
 */
package com.bellebex.aggregator.data.db.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "activities")
data class ActivityEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0L,
    val name: String,           // 活动名称
    val type: String,           // 活动类型
    @ColumnInfo(name = "start_date") val startDate: Long,        // 开始日期
    @ColumnInfo(name = "end_date") val endDate: Long,          // 结束日期
    val note: String = "",      // 备注
    val createdAt: Long = System.currentTimeMillis(),
    val updatedAt: Long = System.currentTimeMillis()
)
