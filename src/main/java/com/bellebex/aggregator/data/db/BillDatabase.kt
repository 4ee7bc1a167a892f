/*
 * Declares the Room database over six tables: bills, categories, auto-category rules, SMS rules,
 * activities and budgets. It hands out one DAO for each table. Room generates the concrete
 * subclass and the DAO implementations at build time, so callers reach the tables only through
 * these accessors.
 */
package com.bellebex.aggregator.data.db

import androidx.room.Database
import androidx.room.RoomDatabase
import com.bellebex.aggregator.data.db.dao.ActivityDao
import com.bellebex.aggregator.data.db.dao.AutoRuleDao
import com.bellebex.aggregator.data.db.dao.BillDao
import com.bellebex.aggregator.data.db.dao.BudgetDao
import com.bellebex.aggregator.data.db.dao.CategoryDao
import com.bellebex.aggregator.data.db.dao.SmsRuleDao
import com.bellebex.aggregator.data.db.entity.ActivityEntity
import com.bellebex.aggregator.data.db.entity.AutoRuleEntity
import com.bellebex.aggregator.data.db.entity.BillEntity
import com.bellebex.aggregator.data.db.entity.BudgetEntity
import com.bellebex.aggregator.data.db.entity.CategoryEntity
import com.bellebex.aggregator.data.db.entity.SmsRuleEntity

/**
 * Room 数据库定义。
 * exportSchema = true 会在 schema 目录下导出 JSON schema，用于版本迁移和文档。
 * 6 张表各有独立的 DAO 接口。
 *
 * 每次 Entity 字段变更必须同步更新 version 和编写 Migration，否则会崩溃。
 */
@Database(
  entities = [
    BillEntity::class,
    CategoryEntity::class,
    AutoRuleEntity::class,
    SmsRuleEntity::class,
    ActivityEntity::class,
    BudgetEntity::class,
  ],
  version = 1,
  exportSchema = true,
)
abstract class BillDatabase : RoomDatabase() {
  /**
   * Every accessor returns a DAO bound to this same database instance. A Flow query in one DAO
   * therefore re-emits after a write to its table made through any other DAO.
   */
  abstract fun billDao(): BillDao

  abstract fun categoryDao(): CategoryDao

  abstract fun autoRuleDao(): AutoRuleDao

  abstract fun smsRuleDao(): SmsRuleDao

  abstract fun activityDao(): ActivityDao

  abstract fun budgetDao(): BudgetDao
}
