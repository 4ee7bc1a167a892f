package com.bellebex.aggregator.notification;

/**
 * The component implements this to fill the service's injected fields.
 */
public interface BillNotificationListenerService_GeneratedInjector {
  void injectBillNotificationListenerService(
      BillNotificationListenerService billNotificationListenerService);
}
