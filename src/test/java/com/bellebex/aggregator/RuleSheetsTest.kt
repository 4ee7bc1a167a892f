/*
 * Opens the 我的 tab from MainActivity on a taller screen, then works the 自动分类规则 and 短信解析规则 sheets
 * through their dialogs. Each save, toggle and delete is checked against the repository. Saving an
 * auto rule is expected to recategorize the matching uncategorized bills. The SMS sheet starts
 * from five seeded rules, and its built-in tester reports the matching rule, amount and merchant.
 */
package com.bellebex.aggregator

import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isOff
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import com.bellebex.aggregator.data.db.entity.BillEntity
import com.bellebex.aggregator.data.db.entity.SmsRuleEntity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** 我的 → the auto rules and SMS rules sheets, from the app's start. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h800dp")
class RuleSheetsTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Finds an editable field whose text contains the label, so a label that is part of longer
     * text still matches.
     */
    private fun type(label: String, text: String) = rule.onNode(hasText(label, substring = true) and hasSetTextAction()).performTextReplacement(text)
    private fun tap(text: String) = rule.onNodeWithText(text).performClick()

    @Test fun autoRuleRecategorizesUncategorizedBillsAndIsDeleted() {
        val repo = rule.repo()
        fun bill(counterparty: String, category: String = "待分类") = BillEntity(amount = 20.0, type = "expense", category = category,
            counterparty = counterparty, date = System.currentTimeMillis(), sourceType = "csv", sourcePlatform = "wechat")
        // Three uncategorized bills and one already in 购物; only the uncategorized ones containing
        // 星巴克 should move.
        runBlocking { listOf(bill("星巴克咖啡"), bill("国贸星巴克"), bill("滴滴出行"), bill("星巴克", "购物")).forEach { repo.insertBill(it) } }
        rule.openTab("我的")
        tap("自动分类规则")
        rule.waitForText("暂无规则")
        rule.onNodeWithContentDescription("新增").performClick()
        type("规则名称", "咖啡")
        type("匹配值", "星巴克")
        type("优先级", "abc")                       // not a number: saved as 100
        tap("目标分类")
        tap("餐饮")
        tap("保存")
        // One uncategorized bill, 滴滴出行, is left once the new rule has been applied.
        rule.waitFor { runBlocking { repo.getUncategorizedBillsOnce().size == 1 } }
        val saved = runBlocking { repo.getAllAutoRulesOnce() }.single()
        assertEquals(listOf("咖啡", "counterparty", "contains", "星巴克", "餐饮", 100),
            saved.run { listOf(name, conditionField, conditionOp, conditionValue, targetCategory, priority) })
        // The 星巴克 bill already in 购物 keeps its category, so the rule touches only 待分类 bills.
        assertEquals(mapOf("星巴克咖啡" to "餐饮", "国贸星巴克" to "餐饮", "滴滴出行" to "待分类", "星巴克" to "购物"),
            runBlocking { repo.getAllBillsOnce() }.associate { it.counterparty to it.category })
        rule.waitFor { ShadowToast.getTextOfLatestToast() == "已自动分类 2 条账单" }

        rule.onNodeWithContentDescription("删除").performClick()
        rule.waitForText("暂无规则")
        assertEquals(0, runBlocking { repo.getAllAutoRulesOnce() }.size)
    }

    @Test fun smsRulesAreAddedEditedToggledDeletedAndTested() {
        val repo = rule.repo()
        // Waits for the five seeded rules to be stored when the app starts, before adding to them.
        rule.waitFor { runBlocking { repo.getAllSmsRulesOnce().size == 5 } }
        // The pattern "(" does not compile, yet the tester below still has to answer for the other
        // rules.
        runBlocking { repo.upsertSmsRule(SmsRuleEntity(name = "坏规则", platform = "某行", regexPattern = "(")) }  // passed over by the test
        rule.openTab("我的")
        tap("短信解析规则")
        fun test(sms: String, result: String) {
            type("粘贴短信测试规则", sms)
            tap("测试")
            rule.waitForText(result)
        }
        // The first seeded rule's own sample must name that rule, with 35.50 and the merchant
        // taken from their groups.
        test(runBlocking { repo.getAllSmsRulesOnce() }[0].sampleSms, "命中规则：招商银行快捷支付\n金额：35.50  商户：财付通-美团外卖")
        test("您的验证码为123456", "无匹配规则")

        rule.onNodeWithContentDescription("新增").performClick()
        type("规则名称", "测试银行")
        type("正则表达式", "测试银行入账(\\d+\\.\\d{2})元，来自(\\S+)")
        type("优先级", "5")
        type("示例短信", "测试银行入账88.00元，来自公司")
        tap("收入")
        tap("保存")
        // Five seeded rules, plus 坏规则, plus the new one make seven.
        rule.waitFor { runBlocking { repo.getAllSmsRulesOnce().size == 7 } }
        val added = runBlocking { repo.getAllSmsRulesOnce() }.last()
        // The blank platform, amount group 1 and merchant group 2 are the values saved when those
        // fields are left untouched, and the rule starts enabled.
        assertEquals(listOf("测试银行", "", 1, 2, "income", 5, "测试银行入账88.00元，来自公司", true),
            added.run { listOf(name, platform, amountGroup, merchantGroup, typeDefault, priority, sampleSms, enabled) })
        test("测试银行入账12.50元，来自便利店", "命中规则：测试银行\n金额：12.50  商户：便利店")

        // The added rule is the one without a platform (通用); its row is scrolled into view.
        val row = hasAnyAncestor(hasText("通用", substring = false))
        // Scrolls the lazy list inside the dialog until the 通用 row is composed, so its buttons can
        // be found.
        rule.onNode(hasScrollToIndexAction() and hasAnyAncestor(isDialog())).performScrollToNode(hasText("通用"))
        rule.onNode(hasContentDescription("编辑") and row).performClick()
        type("规则名称", "测试银行2")
        type("商户分组", "a")                        // not a number: saved as 2
        tap("保存")
        rule.waitFor { runBlocking { repo.getAllSmsRulesOnce().last().name == "测试银行2" } }
        // Apart from the name, the edited rule equals the one first saved, so the bad merchant
        // group fell back to 2.
        assertEquals(added.copy(name = "测试银行2"), runBlocking { repo.getAllSmsRulesOnce() }.last())

        // Flips the row's switch, which should store the rule as disabled.
        rule.onNode(isToggleable() and row).performClick()
        rule.waitFor { runBlocking { !repo.getAllSmsRulesOnce().last().enabled } }
        // Editing the disabled rule (once its switch shows it) keeps it disabled; a blank name saves nothing and leaves the dialog open.
        rule.waitFor { rule.onAllNodes(isToggleable() and isOff() and row).fetchSemanticsNodes().isNotEmpty() }
        rule.onNode(hasContentDescription("编辑") and row).performClick()
        type("规则名称", "")
        tap("保存")
        type("规则名称", "测试银行3")
        tap("保存")
        rule.waitFor { runBlocking { repo.getAllSmsRulesOnce().last().name == "测试银行3" } }
        assertEquals(false, runBlocking { repo.getAllSmsRulesOnce() }.last().enabled)
        rule.onNode(hasContentDescription("删除") and row).performClick()
        // After the delete, the seeded rules and 坏规则 remain in their stored order.
        rule.waitFor { runBlocking { repo.getAllSmsRulesOnce().map { it.name } == listOf("招商银行快捷支付", "工商银行消费", "建设银行消费", "建设银行入账", "农业银行第三方支付", "坏规则") } }
    }
}
