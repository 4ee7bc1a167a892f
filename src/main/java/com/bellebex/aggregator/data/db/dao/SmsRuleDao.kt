/*
 * Room data access for the sms_rules table: getAll returns a Flow that emits a fresh list whenever
 * the table changes, while the suspend methods do one-off reads and writes. Every read is ordered
 * by id ascending.
 */
package com.bellebex.aggregator.data.db.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.bellebex.aggregator.data.db.entity.SmsRuleEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface SmsRuleDao {

    @Query("SELECT * FROM sms_rules ORDER BY id ASC")
    fun getAll(): Flow<List<SmsRuleEntity>>

    @Query("SELECT * FROM sms_rules ORDER BY id ASC")
    suspend fun getAllOnce(): List<SmsRuleEntity>

    /**
     * Room stores Boolean as INTEGER, so enabled rules are the rows with isEnabled = 1.
     */
    @Query("SELECT * FROM sms_rules WHERE isEnabled = 1 ORDER BY id ASC")
    suspend fun getEnabledRules(): List<SmsRuleEntity>

    /**
     * REPLACE deletes any row that clashes on the primary key or a unique constraint, then inserts
     * this one and returns its new rowid.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(rule: SmsRuleEntity): Long

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(rules: List<SmsRuleEntity>)

    /**
     * Matches the stored row by primary key; a rule with no stored row changes nothing.
     */
    @Update
    suspend fun update(rule: SmsRuleEntity)

    @Delete
    suspend fun delete(rule: SmsRuleEntity)

    /**
     * Removes every rule, so count() then returns 0.
     */
    @Query("DELETE FROM sms_rules")
    suspend fun deleteAll()

    @Query("SELECT COUNT(*) FROM sms_rules")
    suspend fun count(): Int

    /** 按名字+平台+金额规则查找已存在的规则 */
    @Query("SELECT * FROM sms_rules WHERE name = :name AND platformName = :platform AND amountPattern = :pattern LIMIT 1")
    suspend fun findMatching(name: String, platform: String, pattern: String): SmsRuleEntity?
}
