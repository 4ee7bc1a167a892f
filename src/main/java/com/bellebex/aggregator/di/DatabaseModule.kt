/*
 * A Hilt module in the singleton component. provideDatabase opens one Room database for the whole
 * app. Every DAO provider takes that same instance as its input, so all DAOs work on one database
 * file.
 */
package com.bellebex.aggregator.di

import android.content.Context
import androidx.room.Room
import com.bellebex.aggregator.data.db.BillDatabase
import com.bellebex.aggregator.data.db.dao.ActivityDao
import com.bellebex.aggregator.data.db.dao.AutoRuleDao
import com.bellebex.aggregator.data.db.dao.BillDao
import com.bellebex.aggregator.data.db.dao.BudgetDao
import com.bellebex.aggregator.data.db.dao.CategoryDao
import com.bellebex.aggregator.data.db.dao.SmsRuleDao
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

/**
 * 提供唯一的 Room 数据库，以及从它取出的各个 DAO。
 */
@Module
@InstallIn(SingletonComponent::class)
object DatabaseModule {
    @Provides
    @Singleton
    fun provideDatabase(@ApplicationContext ctx: Context): BillDatabase =
        Room.databaseBuilder(ctx, BillDatabase::class.java, "bill_aggregator.db").build()

    @Provides
    fun provideBillDao(db: BillDatabase): BillDao = db.billDao()

    @Provides
    fun provideCategoryDao(db: BillDatabase): CategoryDao = db.categoryDao()

    @Provides
    fun provideAutoRuleDao(db: BillDatabase): AutoRuleDao = db.autoRuleDao()

    @Provides
    fun provideSmsRuleDao(db: BillDatabase): SmsRuleDao = db.smsRuleDao()

    @Provides
    fun provideActivityDao(db: BillDatabase): ActivityDao = db.activityDao()

    @Provides
    fun provideBudgetDao(db: BillDatabase): BudgetDao = db.budgetDao()
}
