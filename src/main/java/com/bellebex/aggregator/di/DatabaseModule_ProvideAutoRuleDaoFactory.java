package com.bellebex.aggregator.di;

import com.bellebex.aggregator.data.db.BillDatabase;
import com.bellebex.aggregator.data.db.dao.AutoRuleDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DatabaseModule_ProvideAutoRuleDaoFactory implements Factory<AutoRuleDao> {
  private final Provider<BillDatabase> dbProvider;

  public DatabaseModule_ProvideAutoRuleDaoFactory(Provider<BillDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public AutoRuleDao get() {
    // Looks up the DAO again on every call. Only the database comes from the provider.
    return provideAutoRuleDao(dbProvider.get());
  }

  public static DatabaseModule_ProvideAutoRuleDaoFactory create(Provider<BillDatabase> dbProvider) {
    return new DatabaseModule_ProvideAutoRuleDaoFactory(dbProvider);
  }

  /**
   * Delegates to the DatabaseModule singleton and rejects a null result. A provides method
   * returning null then fails here instead of injecting null.
   */
  public static AutoRuleDao provideAutoRuleDao(BillDatabase db) {
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.provideAutoRuleDao(db));
  }
}
