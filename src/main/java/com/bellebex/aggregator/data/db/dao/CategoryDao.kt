/*
 * Keeps categories with soft deletion: deleted_at_epoch_ms is 0 for a live row and holds a
 * timestamp once the row is deleted, and every read keeps only the 0 rows. softDelete writes
 * strftime('%s','now') * 1000, so deletion times are whole seconds in milliseconds. Lists filtered
 * by type also include rows of type 'both', with the most-used first.
 */
package com.bellebex.aggregator.data.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.bellebex.aggregator.data.db.entity.CategoryEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface CategoryDao {
  @Query("SELECT * FROM categories WHERE deleted_at_epoch_ms = 0 ORDER BY usage_count DESC")
  fun getAll(): Flow<List<CategoryEntity>>

  @Query(
    "SELECT * FROM categories WHERE deleted_at_epoch_ms = 0 AND (type = :type OR type = 'both') ORDER BY usage_count DESC"
  )
  fun getByType(type: String): Flow<List<CategoryEntity>>

  @Query(
    "SELECT * FROM categories WHERE deleted_at_epoch_ms = 0 AND name = :name AND type = :type LIMIT 1"
  )
  /**
   * Type must match exactly, so a 'both' category is not found when asked for 'expense' or 'income'.
   */
  suspend fun getByName(name: String, type: String): CategoryEntity?

  /**
   * 返回指定类型下所有未删除的分类名称。
   *
   * ⚠️ 注意：type = 'both' 的条目（如「待分类」）在支出与收入两种类型下均会返回。
   */
  @Query("SELECT name FROM categories WHERE deleted_at_epoch_ms = 0 AND (type = :type OR type = 'both')")
  suspend fun getNamesOnce(type: String): List<String>

  /**
   * On a key clash, REPLACE deletes the old row and inserts this one. The row's usage_count then
   * becomes whatever the new entity carries.
   */
  @Insert(onConflict = OnConflictStrategy.REPLACE) suspend fun insert(cat: CategoryEntity): Long

  /**
   * IGNORE keeps the existing row on a key clash, so inserting the same list again leaves existing
   * usage counts unchanged.
   */
  @Insert(onConflict = OnConflictStrategy.    IGNORE) suspend fun insertAll(cats: List<CategoryEntity>)

  @Update suspend fun update(cat: CategoryEntity)

  /**
   * 软删除：设置 deleted_at 时间戳，而不是物理删除记录。
   */
  @Query("UPDATE categories SET deleted_at_epoch_ms = (strftime('%s','now') * 1000) WHERE id = :id")
  suspend fun softDelete(id: Long)

  @Query("SELECT * FROM categories WHERE deleted_at_epoch_ms = 0") suspend fun getAllOnce(): List<CategoryEntity>

  /** 使用次数加一。 */
  @Query("UPDATE categories SET usage_count = usage_count + 1 WHERE name = :name")
  suspend fun incrementUsage(name: String)

  /**
   * 清空分类表。
   */
  @Query("DELETE FROM categories") suspend fun deleteAll()
}
