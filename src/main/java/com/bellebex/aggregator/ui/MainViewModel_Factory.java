/*
 * Creates MainViewModel instances from an Application and a BillRepository. get pulls both values
 * from their providers on every call and hands them to newInstance, which only calls the
 * constructor. create only wraps the two providers.
 */
package com.bellebex.aggregator.ui;

import android.app.Application;

import com.bellebex.aggregator.data.repository.BillRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MainViewModel_Factory implements Factory<MainViewModel> {
  private final Provider<Application> appProvider;

  private final Provider<BillRepository> repoProvider;

  public MainViewModel_Factory(Provider<Application> appProvider,
      Provider<BillRepository> repoProvider) {
    this.appProvider = appProvider;
    this.repoProvider = repoProvider;
  }

  @Override
  public MainViewModel get() {
    // The Application is resolved before the repository, and each call yields a new view model.
    return newInstance(appProvider.get(), repoProvider.get());
  }

  public static MainViewModel_Factory create(Provider<Application> appProvider,
      Provider<BillRepository> repoProvider) {
    return new MainViewModel_Factory(appProvider, repoProvider);
  }

  /**
   * Argument order must match MainViewModel's constructor.
   */
  public static MainViewModel newInstance(Application app, BillRepository repo) {
    return new MainViewModel(app, repo);
  }
}
