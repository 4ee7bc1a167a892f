/*
 * Reads and writes the activities table, where each row has a name, a type and a
 * start_date/end_date window that includes both ends. Lookups either match all four fields
 * exactly, for duplicate checks, or find the activity whose window contains a bill time. The
 * insert methods differ only in how they handle a key clash.
 */
package com.bellebex.aggregator.data.db.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.bellebex.aggregator.data.db.entity.ActivityEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface ActivityDao {
  @Query("SELECT * FROM activities ORDER BY start_date ASC")
  fun getAll(): Flow<List<ActivityEntity>>

  @Query("SELECT * FROM activities ORDER BY start_date ASC")
  suspend fun getAllOnce(): List<ActivityEntity>

  /**
   * Needs an exact match on all four fields. countByActivity uses the same predicate but returns
   * how many rows match instead of the first one.
   */
  @Query(
    "SELECT * FROM activities " +
      "WHERE name = :name AND type = :type " +
      "AND start_date = :startDate AND end_date = :endDate " +
      "LIMIT 1"
  )
  suspend fun findMatching(
    name: String,
    type: String,
    startDate: Long,
    endDate: Long,
  ): ActivityEntity?

  @Insert(onConflict = OnConflictStrategy.REPLACE) suspend fun upsert(activity: ActivityEntity): Long

  /**
   * Uses the default abort strategy, so a key clash throws instead of replacing the row as upsert
   * does.
   */
  @Insert suspend fun insert(activity: ActivityEntity): Long

  /** 账单时间落在活动起止日期内（含两端）且类型相同的第一个活动。 */
  @Query(
    "SELECT * FROM activities WHERE type = :type " +
      "AND :billTime BETWEEN start_date AND end_date ORDER BY start_date ASC LIMIT 1"
  )
  suspend fun matchByBillTime(type: String, billTime: Long): ActivityEntity?

  /** 名称、类型和起止日期都相同的活动条数。 */
  @Query(
    "SELECT COUNT(*) FROM activities " +
      "WHERE name = :name AND type = :type " +
      "AND start_date = :startDate AND end_date = :endDate"
  )
  suspend fun countByActivity(name: String, type: String, startDate: Long, endDate: Long): Int

  /**
   * A row that clashes on a key is skipped, and its slot in the returned id list is -1.
   */
  @Insert(onConflict = OnConflictStrategy.IGNORE)
  suspend fun insertAll(activities: List<ActivityEntity>): List<Long>

  @Delete suspend fun delete(activity: ActivityEntity)

  @Query("DELETE FROM activities") suspend fun deleteAll()
}
