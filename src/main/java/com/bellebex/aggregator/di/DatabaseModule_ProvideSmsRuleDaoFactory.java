package com.bellebex.aggregator.di;

import com.bellebex.aggregator.data.db.BillDatabase;
import com.bellebex.aggregator.data.db.dao.SmsRuleDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DatabaseModule_ProvideSmsRuleDaoFactory implements Factory<SmsRuleDao> {
  private final Provider<BillDatabase> dbProvider;

  public DatabaseModule_ProvideSmsRuleDaoFactory(Provider<BillDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public SmsRuleDao get() {
    return provideSmsRuleDao(dbProvider.get());
  }

  public static DatabaseModule_ProvideSmsRuleDaoFactory create(Provider<BillDatabase> dbProvider) {
    return new DatabaseModule_ProvideSmsRuleDaoFactory(dbProvider);
  }

  /**
   * Same rule as the auto-rule DAO: the module singleton supplies the DAO, and a null return
   * throws here instead of reaching the repository.
   */
  public static SmsRuleDao provideSmsRuleDao(BillDatabase db) {
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.provideSmsRuleDao(db));
  }
}
