/*
 * Serves the bills table through live Flow lists that re-emit when the table changes, one-shot
 * suspend reads, writes, duplicate counts and aggregate statistics. Every time filter uses BETWEEN
 * on tx_date_ms in epoch milliseconds, so both ends of a range are included. A NULL category and
 * '待分类' both count as uncategorized.
 */
package com.bellebex.aggregator.data.db.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.bellebex.aggregator.data.db.entity.BillEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface BillDao {
  @Query("SELECT * FROM bills ORDER BY tx_date_ms DESC")
  fun getAll(): Flow<List<BillEntity>>

  @Query("SELECT * FROM bills WHERE tx_date_ms BETWEEN :start AND :end ORDER BY tx_date_ms DESC")
  fun getByDateRange(start: Long, end: Long): Flow<List<BillEntity>>

  @Query("SELECT * FROM bills WHERE tx_date_ms BETWEEN :start AND :end ORDER BY tx_date_ms DESC")
  fun getByMonth(start: Long, end: Long): Flow<List<BillEntity>>

  @Query("SELECT * FROM bills WHERE tx_date_ms BETWEEN :start AND :end ORDER BY tx_date_ms DESC")
  suspend fun getByDateRangeOnce(start: Long, end: Long): List<BillEntity>

  @Query("SELECT * FROM bills ORDER BY tx_date_ms DESC")
  suspend fun getAllOnce(): List<BillEntity>

  /**
   * The value 'all' turns off the platform or category filter, and onlyUncategorized is bound as 0
   * or 1. Example: ('all', '餐饮', false) returns every platform's 餐饮 bills, while ('all', 'all',
   * true) returns only rows whose category is NULL or '待分类'.
   */
  @Query(
    "SELECT * FROM bills WHERE tx_date_ms BETWEEN :start AND :end " +
      "AND (:platform = 'all' OR source_platform = :platform) " +
      "AND (:category = 'all' OR category = :category) " +
      "AND (:onlyUncategorized = 0 OR category IS NULL OR category = '待分类') " +
      "ORDER BY tx_date_ms DESC"
  )
  fun getFiltered(
    platform: String,
    category: String,
    onlyUncategorized: Boolean,
    start: Long,
    end: Long,
  ): Flow<List<BillEntity>>

  @Query("SELECT * FROM bills WHERE id = :id") suspend fun getById(id: Long): BillEntity?

  @Insert(onConflict = OnConflictStrategy.REPLACE) suspend fun insert(bill: BillEntity): Long

  /**
   * A clashing row is skipped and gets -1 in the returned id list, so callers can count how many
   * rows were new.
   */
  @Insert(onConflict = OnConflictStrategy.IGNORE)
  suspend fun insertAll(bills: List<BillEntity>): List<Long>

  @Update suspend fun update(bill: BillEntity)

  @Delete suspend fun delete(bill: BillEntity)

  @Query("DELETE FROM bills WHERE id = :id") suspend fun deleteById(id: Long)

  /** 删除所有账单。 */
  @Query("DELETE FROM bills") suspend fun deleteAll()

  /** 筛选未分类账单：category 为 null 或 '待分类' 的记录。 */
  @Query(
    "SELECT * FROM bills WHERE category IS NULL OR category = '待分类' ORDER BY tx_date_ms DESC"
  )
  fun getUncategorized(): Flow<List<BillEntity>>

  /** 一次性获取全部未分类账单。 */
  @Query(
    "SELECT * FROM bills WHERE category IS NULL OR category = '待分类' ORDER BY tx_date_ms DESC"
  )
  suspend fun getUncategorizedOnce(): List<BillEntity>

  /** 查找可能重复的账单（同金额、同类型、时间窗口内）。 */
  @Query(
    "SELECT * FROM bills WHERE total_amount = :amount AND type = :type " +
      "AND tx_date_ms BETWEEN :start AND :end"
  )
  /**
   * Compares the amount as an exact Double, so 12.5 matches 12.5 but not 12.499. Any platform or
   * counterparty inside the window qualifies.
   */
  suspend fun findDuplicateCandidates(
    amount: Double,
    type: String,
    start: Long,
    end: Long,
  ): List<BillEntity>

  /** 交易 ID 去重检查。 */
  @Query("SELECT COUNT(*) FROM bills WHERE external_id = :transactionId AND type = :type")
  suspend fun countByTransactionId(transactionId: String, type: String): Int

  /** 按短信 ID 去重检查。 */
  @Query(
    "SELECT COUNT(*) FROM bills WHERE raw_source_id = :smsId"
  )
  suspend fun countBySmsId(smsId: Long): Int

  /** 按金额+时间+商户名去重。 */
  @Query(
    "SELECT COUNT(*) FROM bills WHERE total_amount = :amount AND type = :type " +
      "AND tx_date_ms = :date " +
      "AND (counterparty = :counterparty OR counterparty IS NULL AND :counterparty IS NULL)"
  )
  /**
   * AND binds tighter than OR, so the counterparty test passes when the values are equal or both
   * are NULL. A plain '=' would never match a NULL counterparty.
   */
  suspend fun countDuplicate(
    amount: Double,
    date: Long,
    counterparty: String?,
    type: String,
  ): Int

  /** 短信去重——按金额+类型+时间。 */
  @Query(
    "SELECT COUNT(*) FROM bills WHERE total_amount = :amount AND type = :type " +
      "AND tx_date_ms = :date"
  )
  /**
   * Ignores the counterparty. Two payees with the same amount, type and millisecond therefore
   * count as one.
   */
  suspend fun countSmsDuplicate(amount: Double, date: Long, type: String): Int

  /** 本月支出/收入统计（合并 SUM(CASE) → 单次查询）。 */
  @Query(
    "SELECT COALESCE(SUM(CASE WHEN type = 'expense' THEN total_amount ELSE 0 END), 0) AS expense, " +
      "COALESCE(SUM(CASE WHEN type = 'income' THEN total_amount ELSE 0 END), 0) AS income " +
      "FROM bills WHERE tx_date_ms BETWEEN :start AND :end"
  )
  /**
   * COALESCE yields 0 for an empty range instead of null. Types other than 'expense' and 'income' are left
   * out of both sums.
   */
  suspend fun getMonthSummary(start: Long, end: Long): MonthlySummary

  /** 按类型的分类统计。 */
  @Query(
    "SELECT category, SUM(total_amount) as total FROM bills " +
      "WHERE type = :type AND tx_date_ms BETWEEN :start AND :end " +
      "GROUP BY category ORDER BY total DESC"
  )
  suspend fun getCategoryStats(
    type: String,
    start: Long,
    end: Long,
  ): List<CategoryStat>

  /** 渠道维度统计。 */
  @Query(
    "SELECT source_platform, SUM(total_amount) as total FROM bills " +
      "WHERE tx_date_ms BETWEEN :start AND :end GROUP BY source_platform ORDER BY total DESC"
  )
  /**
   * Adds income and expense together for each source_platform, because the query has no type
   * filter.
   */
  suspend fun getPlatformStats(
    start: Long,
    end: Long,
  ): List<PlatformStat>

  /** Top 商户统计。 */
  @Query(
    "SELECT counterparty, SUM(total_amount) as total, COUNT(*) as count FROM bills " +
      "WHERE counterparty IS NOT NULL AND tx_date_ms BETWEEN :start AND :end " +
      "GROUP BY counterparty ORDER BY total DESC LIMIT 5"
  )
  /**
   * Returns at most five counterparties, ranked by their amount summed across all types. Bills
   * with no counterparty are skipped. count is the number of bills behind each total.
   */
  suspend fun getTopMerchants(
    start: Long,
    end: Long,
  ): List<MerchantStat>

  /**
   * 按月汇总趋势数据。GROUP BY 精确到月，返回 year/month + 收支合计。
   */
  @Query(
    """
    SELECT
      strftime('%Y', tx_date_ms / 1000, 'unixepoch', 'localtime') AS year,
      strftime('%m', tx_date_ms / 1000, 'unixepoch', 'localtime') AS month,
      SUM(CASE WHEN type = 'income' THEN total_amount ELSE 0 END) AS income,
      SUM(CASE WHEN type = 'expense' THEN total_amount ELSE 0 END) AS expense
    FROM bills
    WHERE tx_date_ms BETWEEN :start AND :end
    GROUP BY strftime('%Y-%m', tx_date_ms / 1000, 'unixepoch', 'localtime')
    ORDER BY year, month
  """
  )
  /**
   * Dividing tx_date_ms by 1000 gives the seconds that strftime expects, and 'localtime' groups
   * the bills by the device time zone. The month is zero-padded text such as '03', so the ORDER BY
   * sorts the rows by time. A month with no bills produces no row.
   */
  suspend fun getMonthlyTrend(
    start: Long,
    end: Long,
  ): List<MonthlyTrendItem>

  /** 按活动名称、类型匹配活动开始后的第一笔账单。 */
  @Query(
    "SELECT * FROM bills WHERE note = :name AND type = :type AND tx_date_ms >= :billTime " +
      "ORDER BY tx_date_ms ASC LIMIT 1"
  )
  /**
   * Matches the bill's note against the activity name. Returns the earliest bill at or after
   * billTime, or null when there is none.
   */
  suspend fun matchByRule(name: String, type: String, billTime: Long): BillEntity?

  /** 活动改名后同步到以旧名称关联的账单。 */
  @Query("UPDATE bills SET note = :newName WHERE note = :oldName")
  suspend fun updateBillsActivity(oldName: String, newName: String)
}
