/*
 * Builds StatusBarNotification objects by hand and passes them to a Robolectric-created
 * BillNotificationListenerService's onNotificationPosted, then polls its repository for the bills
 * this produces. Posts come from WeChat, Alipay and an SMS app, and one WeChat notification is
 * posted twice; the test expects exactly three bills. It checks their type, amount, counterparty
 * and platform in date order.
 */
package com.bellebex.aggregator

import android.app.Notification
import android.os.Process
import android.service.notification.StatusBarNotification
import androidx.test.core.app.ApplicationProvider
import com.bellebex.aggregator.notification.BillNotificationListenerService
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The system posts payment notifications to the listener service, which Hilt gives the app's repository. */
@RunWith(RobolectricTestRunner::class)
class NotificationListenerServiceTest {
    private val service = Robolectric.buildService(BillNotificationListenerService::class.java).create().get()

    private fun post(pkg: String, id: Int, title: String, text: String): StatusBarNotification {
        val n = Notification.Builder(ApplicationProvider.getApplicationContext(), "pay")
            .setContentTitle(title).setContentText(text).build()
        // Each post time is a fixed base plus the id, so the times differ and rise in posting
        // order; the final checks sort by date and expect that same order.
        return StatusBarNotification(pkg, pkg, id, null, 10_001, 0, n, Process.myUserHandle(), null, 1_710_000_000_000L + id)
            .also { service.onNotificationPosted(it) }
    }

    /**
     * Polls every 20 ms for up to 10 s and returns whatever is stored at that point, even if fewer
     * than count bills are there.
     */
    private fun billsWhen(count: Int) = runBlocking {
        val deadline = System.currentTimeMillis() + 10_000
        var bills = service.repository.getAllBillsOnce()
        while (bills.size < count && System.currentTimeMillis() < deadline) {
            Thread.sleep(20); bills = service.repository.getAllBillsOnce()
        }
        bills
    }

    @Test fun wechatAndAlipayNotificationsBecomeOneBillEach() {
        val wechat = post("com.tencent.mm", 1, "星巴克", "微信支付凭证：付款 ¥32.50")
        assertEquals(1, billsWhen(1).size)
        // Posting the same notification again must not add a second bill.
        service.onNotificationPosted(wechat)
        // The same payment wording from a package that is neither WeChat nor Alipay must be passed
        // over.
        post("com.android.mms", 2, "微信支付", "付款 ¥10.00")
        post("com.eg.android.AlipayGphone", 3, "支付宝", "张三 收款200.00元")
        post("com.tencent.mm", 4, "麦当劳", "微信支付凭证：付款 ¥1,280.00")   // a thousands separator
        billsWhen(3)
        // The extra pause gives any late bill from the repeat or the SMS-app post time to land
        // before the exact count of three is checked.
        Thread.sleep(300)

        val bills = billsWhen(3).sortedBy { it.date }
        assertEquals(listOf("expense", "income", "expense"), bills.map { it.type })
        assertEquals(listOf(32.5, 200.0, 1280.0), bills.map { it.amount })
        assertEquals(listOf("星巴克", "张三", "麦当劳"), bills.map { it.counterparty })
        assertEquals(listOf("wechat", "alipay", "wechat"), bills.map { it.sourcePlatform })
    }
}
