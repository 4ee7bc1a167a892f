/*
 * Room row for the categories table; with autoGenerate, an id of 0 makes Room assign the key on
 * insert.
 */
package com.bellebex.aggregator.data.db.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Only usageCount and deletedAtEpochMs get snake_case column names; other fields use their
 * property names as columns.
 */
@Entity(tableName = "categories")
data class CategoryEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val name: String,
    val type: String,
    val icon: String = "category",
    val sortOrder: Int = 0,
    val isPreset: Boolean = false,
    val isDeleted: Boolean = false,
    @ColumnInfo(name = "usage_count") val usageCount: Int = 0,
    @ColumnInfo(name = "deleted_at_epoch_ms") val deletedAtEpochMs: Long = 0L
)
