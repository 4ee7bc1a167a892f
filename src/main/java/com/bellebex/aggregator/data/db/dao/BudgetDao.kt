/*
 * Reads and writes monthly budgets, keyed by year, month and an optional category. A row with a
 * NULL category is that month's overall budget.
 */
package com.bellebex.aggregator.data.db.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.bellebex.aggregator.data.db.entity.BudgetEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface BudgetDao {
  /**
   * Returns a month's category rows and its overall row together, in no set order.
   */
  @Query("SELECT * FROM budgets WHERE year = :year AND month = :month")
  fun getBudgets(year: Int, month: Int): Flow<List<BudgetEntity>>

  /**
   * Compares category with '=', so it never returns the NULL-category overall row. getGlobalBudget
   * uses IS NULL to find that row.
   */
  @Query("SELECT * FROM budgets WHERE year = :year AND month = :month AND category = :category")
  suspend fun getByKey(year: Int, month: Int, category: String): BudgetEntity?

  @Query("SELECT * FROM budgets WHERE year = :year AND month = :month AND category = :category LIMIT 1")
  suspend fun getCategoryBudget(year: Int, month: Int, category: String): BudgetEntity?

  @Query("SELECT * FROM budgets WHERE year = :year AND month = :month AND category IS NULL LIMIT 1")
  suspend fun getGlobalBudget(year: Int, month: Int): BudgetEntity?

  @Insert(onConflict = OnConflictStrategy.REPLACE) suspend fun upsert(budget: BudgetEntity): Long

  @Delete suspend fun delete(budget: BudgetEntity)

  @Query("SELECT * FROM budgets") suspend fun getAllOnce(): List<BudgetEntity>

  @Query("DELETE FROM budgets") suspend fun deleteAll()
}
