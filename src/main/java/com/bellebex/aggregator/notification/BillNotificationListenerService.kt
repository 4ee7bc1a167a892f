/*
 * A notification listener that reads the title and text of each posted notification. It lets
 * NotificationBillParser turn them into a bill and passes that bill to the repository on a
 * background coroutine. The service owns its coroutine scope and cancels it when the service is
 * destroyed.
 */
package com.bellebex.aggregator.notification

import android.app.Notification
import android.service.notification.NotificationListenerService
import android.service.notification.StatusBarNotification
import com.bellebex.aggregator.data.repository.BillRepository
import com.bellebex.aggregator.util.NotificationBillParser
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * 监听微信 / 支付宝的支付通知，解析成账单后去重入库。
 */
@AndroidEntryPoint(NotificationListenerService::class)
class BillNotificationListenerService : Hilt_BillNotificationListenerService() {
    @Inject lateinit var repository: BillRepository

    /**
     * With a SupervisorJob, one failed insert does not cancel the scope, so later notifications
     * are still handled; Dispatchers.IO keeps database work off the main thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    override fun onNotificationPosted(sbn: StatusBarNotification?) {
        val notification = sbn ?: return
        val extras = notification.notification.extras
        // A missing title or text becomes an empty string, so the parser always gets two non-null
        // strings.
        val title = extras.getCharSequence(Notification.EXTRA_TITLE)?.toString() ?: ""
        val text = extras.getCharSequence(Notification.EXTRA_TEXT)?.toString() ?: ""
        // Other apps' notifications and texts without an amount give null and are ignored.
        val bill = NotificationBillParser.parse(notification.packageName, title, text, notification.postTime, notification.key)
            ?: return
        // The insert runs asynchronously, so this callback returns before the bill is stored.
        scope.launch { repository.insertImportedBillIfNew(bill) }
    }

    override fun onDestroy() {
        // Cancels any inserts still running, so no work outlives the service.
        scope.cancel()
        super.onDestroy()
    }
}
