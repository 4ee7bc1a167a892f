/*
 * Stores category rules, each made of a keyword, a match field, a match mode, an amount condition
 * and a target category, plus an enabled flag. Every list query returns the newest datetime first.
 * getEnabledRules keeps only rows with enabled = 1.
 */
package com.bellebex.aggregator.data.db.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.bellebex.aggregator.data.db.entity.AutoRuleEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface AutoRuleDao {
  /**
   * Flow 版：DAO 层流式查询，按 datetime 降序排列。
   */
  @Query("SELECT * FROM auto_category_rules ORDER BY datetime DESC") fun getAll(): Flow<List<AutoRuleEntity>>

  /** 按 datetime 降序排列，与 getAll() 排序规则一致。 */
  @Query("SELECT * FROM auto_category_rules WHERE enabled = 1 ORDER BY datetime DESC")
  suspend fun getEnabledRules(): List<AutoRuleEntity>

  @Query("SELECT * FROM auto_category_rules ORDER BY datetime DESC")
  suspend fun getAllOnce(): List<AutoRuleEntity>

  @Query(
    "SELECT * FROM auto_category_rules " +
      "WHERE keyword = :name AND match_field = :field " +
      "AND match_mode = :op AND amount_condition = :value " +
      "AND target_category = :target LIMIT 1"
  )
  /**
   * The parameters map to columns as follows: name to keyword, field to match_field, op to
   * match_mode, value to amount_condition and target to target_category. All five must match
   * exactly.
   */
  suspend fun findMatching(
    name: String,
    field: String,
    op: String,
    value: String,
    target: String,
  ): AutoRuleEntity?

  @Insert(onConflict = OnConflictStrategy.REPLACE) suspend fun upsert(rule: AutoRuleEntity): Long

  @Delete suspend fun delete(rule: AutoRuleEntity)

  @Query("DELETE FROM auto_category_rules") suspend fun deleteAll()
}
