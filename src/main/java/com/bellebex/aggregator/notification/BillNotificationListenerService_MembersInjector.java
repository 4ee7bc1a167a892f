/*
 * Fills the repository field of an already constructed BillNotificationListenerService.
 * injectMembers takes one repository from the provider on each call and passes it to the static
 * injectRepository, which only assigns the field.
 */
package com.bellebex.aggregator.notification;

import com.bellebex.aggregator.data.repository.BillRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BillNotificationListenerService_MembersInjector implements MembersInjector<BillNotificationListenerService> {
  private final Provider<BillRepository> repositoryProvider;

  public BillNotificationListenerService_MembersInjector(
      Provider<BillRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  public static MembersInjector<BillNotificationListenerService> create(
      Provider<BillRepository> repositoryProvider) {
    return new BillNotificationListenerService_MembersInjector(repositoryProvider);
  }

  @Override
  public void injectMembers(BillNotificationListenerService instance) {
    // A second call fetches from the provider again and overwrites the field with whatever the
    // provider returns.
    injectRepository(instance, repositoryProvider.get());
  }

  public static void injectRepository(BillNotificationListenerService instance,
      BillRepository repository) {
    // A plain field write, so the repository field must stay non-private and visible from this
    // package.
    instance.repository = repository;
  }
}
