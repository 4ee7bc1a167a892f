/*
 * Builds BillRepository instances by taking one value from each of eight providers and passing
 * them to the BillRepository constructor. create wraps the providers in a factory. get resolves
 * all eight providers on every call and hands the values to newInstance. Callers that already hold
 * the database, the six DAOs and the Context can call newInstance directly and skip the providers.
 * Nothing is cached here, so every get or newInstance call constructs a new repository object.
 */
package com.bellebex.aggregator.data.repository;

import android.content.Context;

import com.bellebex.aggregator.data.db.BillDatabase;
import com.bellebex.aggregator.data.db.dao.ActivityDao;
import com.bellebex.aggregator.data.db.dao.AutoRuleDao;
import com.bellebex.aggregator.data.db.dao.BillDao;
import com.bellebex.aggregator.data.db.dao.BudgetDao;
import com.bellebex.aggregator.data.db.dao.CategoryDao;
import com.bellebex.aggregator.data.db.dao.SmsRuleDao;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class BillRepository_Factory implements Factory<BillRepository> {
  /**
   * Only providers are stored, so no dependency is created or looked up until get runs; building
   * the factory therefore costs nothing and cannot fail on a missing dependency.
   */
  private final Provider<BillDatabase> databaseProvider;

  private final Provider<BillDao> billDaoProvider;

  private final Provider<CategoryDao> categoryDaoProvider;

  private final Provider<BudgetDao> budgetDaoProvider;

  private final Provider<AutoRuleDao> autoRuleDaoProvider;

  private final Provider<SmsRuleDao> smsRuleDaoProvider;

  private final Provider<ActivityDao> activityDaoProvider;

  private final Provider<Context> ctxProvider;

  public BillRepository_Factory(Provider<BillDatabase> databaseProvider,
      Provider<BillDao> billDaoProvider, Provider<CategoryDao> categoryDaoProvider,
      Provider<BudgetDao> budgetDaoProvider, Provider<AutoRuleDao> autoRuleDaoProvider,
      Provider<SmsRuleDao> smsRuleDaoProvider, Provider<ActivityDao> activityDaoProvider,
      Provider<Context> ctxProvider) {
    this.databaseProvider = databaseProvider;
    this.billDaoProvider = billDaoProvider;
    this.categoryDaoProvider = categoryDaoProvider;
    this.budgetDaoProvider = budgetDaoProvider;
    this.autoRuleDaoProvider = autoRuleDaoProvider;
    this.smsRuleDaoProvider = smsRuleDaoProvider;
    this.activityDaoProvider = activityDaoProvider;
    this.ctxProvider = ctxProvider;
  }

  @Override
  public BillRepository get() {
    // Java evaluates the arguments left to right, so the database is fetched first and the Context
    // last. If a provider throws, the later providers are never queried and no repository is
    // built.
    return newInstance(databaseProvider.get(), billDaoProvider.get(), categoryDaoProvider.get(), budgetDaoProvider.get(), autoRuleDaoProvider.get(), smsRuleDaoProvider.get(), activityDaoProvider.get(), ctxProvider.get());
  }

  public static BillRepository_Factory create(Provider<BillDatabase> databaseProvider,
      Provider<BillDao> billDaoProvider, Provider<CategoryDao> categoryDaoProvider,
      Provider<BudgetDao> budgetDaoProvider, Provider<AutoRuleDao> autoRuleDaoProvider,
      Provider<SmsRuleDao> smsRuleDaoProvider, Provider<ActivityDao> activityDaoProvider,
      Provider<Context> ctxProvider) {
    // Plain wrapper around the constructor with the same parameter order, giving callers a static
    // entry point.
    return new BillRepository_Factory(databaseProvider, billDaoProvider, categoryDaoProvider, budgetDaoProvider, autoRuleDaoProvider, smsRuleDaoProvider, activityDaoProvider, ctxProvider);
  }

  /**
   * The parameters mirror BillRepository's constructor one to one; a change to that constructor
   * must be repeated here, in get and in the provider fields.
   */
  public static BillRepository newInstance(BillDatabase database, BillDao billDao,
      CategoryDao categoryDao, BudgetDao budgetDao, AutoRuleDao autoRuleDao,
      SmsRuleDao smsRuleDao, ActivityDao activityDao, Context ctx) {
    return new BillRepository(database, billDao, categoryDao, budgetDao, autoRuleDao, smsRuleDao, activityDao, ctx);
  }
}
