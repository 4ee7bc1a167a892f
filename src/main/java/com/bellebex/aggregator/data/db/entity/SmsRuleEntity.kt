/*
 * Room row for the sms_rules table, holding a regex pattern with group indexes, a default type and
 * a priority.
 */
package com.bellebex.aggregator.data.db.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Three properties map to other column names (enabled to isEnabled, platform to platformName,
 * regexPattern to amountPattern), so queries must use the column names; createdAt defaults to
 * object creation time, not insert time.
 */
@Entity(tableName = "sms_rules")
data class SmsRuleEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val name: String,
    @ColumnInfo(name = "isEnabled") val enabled: Boolean = true,
    @ColumnInfo(name = "platformName") val platform: String,
    @ColumnInfo(name = "amountPattern") val regexPattern: String,
    val amountGroup: Int = 1,
    val merchantGroup: Int = 2,
    val timeGroup: Int = 0,
    val typeGroup: Int = 0,
    val typeDefault: String = "expense",
    val priority: Int = 100,
    val sampleSms: String = "",
    val createdAt: Long = System.currentTimeMillis()
)
