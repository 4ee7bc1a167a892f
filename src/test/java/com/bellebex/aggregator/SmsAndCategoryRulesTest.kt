/*
 * Checks SmsParser against the rules seeded from assets and AutoCategoryEngine against hand-built
 * rule lists, without any UI. Seeding runs twice, then each seeded rule must parse its own sample.
 * An extra rule list checks which rule wins. The category test uses one list of eight rules, with
 * each call traced to the rule that should decide it.
 */
package com.bellebex.aggregator

import com.bellebex.aggregator.data.db.entity.AutoRuleEntity
import com.bellebex.aggregator.data.db.entity.BillEntity
import com.bellebex.aggregator.data.db.entity.SmsRuleEntity
import com.bellebex.aggregator.notification.BillNotificationListenerService
import com.bellebex.aggregator.util.AutoCategoryEngine
import com.bellebex.aggregator.util.SmsParser
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** SmsParser with the rules seeded from assets/sms_rules.json, and AutoCategoryEngine's rule order and operators. */
@RunWith(RobolectricTestRunner::class)
class SmsAndCategoryRulesTest {
    private val repo = Robolectric.buildService(BillNotificationListenerService::class.java).create().get().repository

    @Test fun seededSmsRulesParseTheirSamplesAndPassOverOtherMessages() = runBlocking {
        repo.initSmsRules()
        // A second seeding must not add rules, since the count below is still five.
        repo.initSmsRules()
        val rules = repo.getEnabledSmsRules().sortedBy { it.priority }
        assertEquals(5, rules.size)
        // The two longs come back as the bill's date (5) and smsId (the third argument), as the
        // assertion at the end of this test shows with 7L.
        val parsed = rules.map { SmsParser.parse(it.sampleSms, 5L, 9L, rules) }
        assertEquals(rules.map { it.name }, parsed.map { it.ruleName })
        assertEquals(
            listOf("expense 35.5 财付通-美团外卖", "expense 42.0 星巴克咖啡", "expense 128.0 ", "income 8500.0 工资", "expense 19.9 支付宝"),
            parsed.map { it.bill!!.run { "$type $amount $counterparty" } }
        )
        // A message that no pattern matches returns matched false.
        assertEquals(false, SmsParser.parse("【招商银行】您的验证码为123456，5分钟内有效。", 5L, 9L, rules).matched)

        // The lowest priority number that yields an amount wins; disabled, broken and out-of-range rules are passed over.
        val generic = SmsRuleEntity(name = "通用", platform = "银行", regexPattern = "快捷支付([\\d.]+)元", merchantGroup = 0, priority = 1)
        val extra = listOf(
            generic.copy(name = "停用", enabled = false, priority = 0),
            generic.copy(name = "坏正则", regexPattern = "(", priority = 0),
            generic.copy(name = "越界", amountGroup = 3, priority = 0),
            generic
        )
        // The three priority-0 rules are disabled, fail to compile or are out of range, so 通用 at
        // priority 1 wins over the seeded rule this sample was written for.
        val bill = SmsParser.parse(rules[0].sampleSms, 5L, 7L, rules + extra).also { assertEquals("通用", it.ruleName) }.bill!!
        assertEquals(listOf(35.5, "", "sms", "银行", 7L, 5L), listOf(bill.amount, bill.counterparty, bill.sourceType, bill.sourcePlatform, bill.smsId, bill.date))
    }

    @Test fun autoCategoryTakesFirstEnabledMatchingRuleByPriority() {
        fun rule(p: Int, field: String, op: String, value: String, target: String, on: Boolean = true) =
            AutoRuleEntity(name = target, conditionField = field, conditionOp = op, conditionValue = value, targetCategory = target, priority = p, enabled = on)
        // The rules are listed out of priority order, so the engine must sort them itself.
        val rules = listOf(
            rule(6, "amount", "range", "-50", "小额"),
            rule(0, "payee", "equals", "x", "未知字段"),
            rule(0, "counterparty", "startsWith", "", "未知运算"),
            rule(1, "counterparty", "contains", "美团", "停用", on = false),
            rule(2, "counterparty", "equals", "STARBUCKS", "咖啡"),
            rule(3, "note", "regex", "^午餐", "餐饮"),
            rule(4, "source_platform", "regex", "[", "坏正则"),
            rule(5, "amount", "range", "100-200", "大额")
        )
        fun category(amount: Double, counterparty: String = "", note: String = "") = AutoCategoryEngine.apply(
            BillEntity(amount = amount, type = "expense", category = "待分类", counterparty = counterparty, note = note,
                date = 1L, sourceType = "manual", sourcePlatform = "wechat"), rules
        )
        // 30.0 with starbucks is expected to match the STARBUCKS equals rule, so that comparison
        // ignores case. 60.0 with 午餐便当 passes over the disabled 美团 rule and matches the note
        // regex. 150.0 and 200.0 fall in 100-200, which includes its upper end. 40.0 matches
        // "-50", whose lower end is blank. 60.0 with 晚餐 matches nothing and stays 待分类.
        assertEquals(
            listOf("咖啡", "餐饮", "大额", "大额", "小额", "待分类"),
            listOf(category(30.0, "starbucks"), category(60.0, "美团外卖", "午餐便当"), category(150.0), category(200.0),
                category(40.0), category(60.0, "美团外卖", "晚餐"))
        )
    }
}
