/*
 * Checks the rules that mark a bill as a duplicate, and the SQL that totals bills by month, on the
 * repository of a service that Robolectric creates. The deduplicator is called directly on pairs
 * of entities. In contrast, `insertImportedBillIfNew` receives a list in order, so each bill is
 * judged against those inserted before it. The summary test puts bills in February, March and
 * April, then asks only for the March range and the March to April trend.
 */
package com.bellebex.aggregator

import com.bellebex.aggregator.data.db.dao.MonthlySummary
import com.bellebex.aggregator.data.db.dao.MonthlyTrendItem
import com.bellebex.aggregator.data.db.entity.BillEntity
import com.bellebex.aggregator.data.repository.BillDeduplicator
import com.bellebex.aggregator.notification.BillNotificationListenerService
import com.bellebex.aggregator.util.DateUtils
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Duplicate rules (BillDeduplicator, insertImportedBillIfNew) and the month summary / trend SQL, on the app's Room database. */
@RunWith(RobolectricTestRunner::class)
class BillRepositoryRulesTest {
    private val repo = Robolectric.buildService(BillNotificationListenerService::class.java).create().get().repository
    private val t = 1_710_000_000_000L

    /**
     * By default transactionId is blank and smsId is 0, so only the fields a case sets take part
     * in matching.
     */
    private fun bill(amount: Double, date: Long, counterparty: String = "", tx: String = "", sms: Long = 0L, type: String = "expense") =
        BillEntity(amount = amount, type = type, category = "餐饮", counterparty = counterparty, date = date,
            sourceType = "csv", sourcePlatform = "wechat", transactionId = tx, smsId = sms)

    @Test fun deduplicatorComparesIdsThenCounterpartyWithinItsWindow() {
        val base = bill(22.0, t, "美团外卖")
        fun dup(incoming: BillEntity, existing: BillEntity = base) = BillDeduplicator.isDuplicate(existing, incoming)
        // Expected results, in order. An amount within a tiny tolerance matches, and so does a
        // name that differs by a space. A trimmed, equal transactionId matches even an hour apart
        // with another counterparty. Different ids, another type, one cent more, or another name
        // do not match. A blank counterparty matches at 20 s but not at 200 s, while a named
        // counterparty still matches at 299 s.
        assertEquals(
            listOf(true, true, true, false, false, false, false, true, false),
            listOf(
                dup(bill(21.999999999, t + 200_000, "美团 外卖")),
                dup(bill(22.0, t + 299_000, "美团")),
                dup(bill(22.0, t + 3_600_000, "别家", "A"), base.copy(transactionId = " A ")),
                dup(bill(22.0, t, "美团外卖", "B"), base.copy(transactionId = "A")),
                dup(bill(22.0, t, "美团外卖", type = "income")),
                dup(bill(22.01, t, "美团外卖")),
                dup(bill(22.0, t, "肯德基")),
                dup(bill(22.0, t + 20_000)),
                dup(bill(22.0, t + 200_000))
            )
        )
    }

    @Test fun importedBillIsSkippedBySmsIdTransactionIdOrNearbyTwin() = runBlocking {
        val day = 86_400_000L
        val inserted = listOf(
            bill(10.0, t, sms = 7), bill(11.0, t + day, sms = 7),
            bill(12.0, t, tx = "T1"), bill(13.0, t + day, tx = " T1 "), bill(13.0, t + day, tx = "T1", type = "income"),
            bill(20.0, t, "美团外卖"), bill(20.0, t + 60_000, "美团 外卖"), bill(20.0, t + 400_000, "美团外卖")
        ).map { repo.insertImportedBillIfNew(it) }
        // Trace: the second bill repeats smsId 7, and " T1 " trims to T1, so both are skipped. The
        // income bill with T1 is kept. The spaced twin 60 s later is skipped, but the one 400 s
        // later is kept, giving 5 rows.
        assertEquals(listOf(true, false, true, false, true, true, false, true), inserted)
        assertEquals(5, repo.getAllBillsOnce().size)
    }

    @Test fun monthSummaryAndTrendSumExpenseAndIncomeByMonth() = runBlocking {
        // Noon of the 15th of the month, far from either month boundary.
        fun mid(month: Int) = DateUtils.getMonthRange(2024, month).first + 14 * 86_400_000L + 43_200_000L
        listOf(
            bill(10.5, mid(3)), bill(20.0, mid(3) + 1), bill(100.0, mid(3), type = "income"), bill(1.0, mid(3), type = "transfer"),
            bill(5.0, mid(4)), bill(7.0, mid(2))
        ).forEach { repo.insertBill(it) }
        val (start, end) = DateUtils.getMonthRange(2024, 3)
        // March holds expense 10.5 + 20.0 = 30.5 and income 100.0. The transfer counts as neither,
        // and the February and April bills fall outside the range.
        assertEquals(MonthlySummary(income = 100.0, expense = 30.5), repo.getMonthSummary(start, end))
        // April has no income, so it reports 0.0. February lies before start and gets no item.
        assertEquals(
            listOf(MonthlyTrendItem("2024", "03", 100.0, 30.5), MonthlyTrendItem("2024", "04", 0.0, 5.0)),
            repo.getMonthlyTrend(start, DateUtils.getMonthRange(2024, 4).second)
        )
    }
}
