/*
 * Drives the category sheet from the app's start the way a user does: it adds one expense and one
 * income category, renames the first, and deletes the second. `live()` reads the repository and
 * drops preset rows, so each expectation lists only the categories the test made, as name and type
 * pairs. Each step waits for the set the step before left behind, so the order cannot change. The
 * last check opens the database file itself, because the deleted row no longer appears through the
 * repository.
 */
package com.bellebex.aggregator

import android.database.sqlite.SQLiteDatabase
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** 我的 → 分类管理 adds, renames and soft-deletes categories; a blank name saves nothing. */
@RunWith(RobolectricTestRunner::class)
class CategoriesSheetTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    /** Scrolls the sheet to the row of [name] and taps its control labelled [control] (text or icon description). */
    private fun tap(name: String, control: String) {
        // The row may lie outside the visible part of the sheet. The test retries scrolling the
        // dialog's scrollable node until the row can be reached.
        rule.waitUntil(10_000) { runCatching { rule.onNode(hasScrollAction() and hasAnyAncestor(isDialog())).performScrollToNode(hasText(name)) }.isSuccess }
        // Several rows carry the same buttons. The control is therefore the node whose vertical
        // center lies within 1 px of this row's center.
        val y = rule.onNode(hasText(name)).fetchSemanticsNode().boundsInRoot.center.y
        rule.onNode(SemanticsMatcher("$control on the row of $name") {
            (it.config.getOrNull(SemanticsProperties.Text)?.joinToString() == control ||
                it.config.getOrNull(SemanticsProperties.ContentDescription)?.contains(control) == true) &&
                kotlin.math.abs(it.boundsInRoot.center.y - y) < 1f
        }).performClick()
    }

    /**
     * Preset categories are dropped, so the seeded ones never enter the comparison.
     */
    private fun live() = runBlocking { rule.repo().getAllCategoriesOnce() }.filter { !it.isPreset }.map { it.name to it.type }

    @Test fun addRenameAndSoftDeleteCategories() {
        // Waits until the start has finished seeding its 22 categories, so the sheet and `live()`
        // see a settled table.
        rule.waitFor { runBlocking { rule.repo().getAllCategoriesOnce().size == 22 } }
        rule.openTab("我的")
        rule.onNodeWithText("分类管理").performClick()
        tap("支出分类", "+")
        rule.onNodeWithText("分类名称").performTextInput("  ")
        rule.onNodeWithText("保存").performClick()          // a blank name: nothing saved, the form stays
        rule.waitForIdle()
        assertEquals(emptyList<Any>(), live())
        // The rejected blank input is still in the field, so the field is found by its two spaces
        // and overwritten.
        rule.onNodeWithText("  ").performTextReplacement("花草")
        rule.onNodeWithText("保存").performClick()
        rule.waitFor { live() == listOf("花草" to "expense") }

        tap("收入分类", "+")
        rule.onNodeWithText("分类名称").performTextInput("兼职")
        rule.onNodeWithText("保存").performClick()
        rule.waitFor { live().toSet() == setOf("花草" to "expense", "兼职" to "income") }
        // The id is kept so the rename can be shown to change this same row instead of adding one.
        val id = runBlocking { rule.repo().getCategoryByName("花草", "expense")!!.id }

        tap("花草", "编辑")
        // `hasSetTextAction` picks the edit field rather than the row label that also shows 花草.
        rule.onNode(hasText("花草") and hasSetTextAction()).performTextReplacement("园艺")
        rule.onNodeWithText("保存").performClick()
        rule.waitFor { live().toSet() == setOf("园艺" to "expense", "兼职" to "income") }
        assertEquals(id, runBlocking { rule.repo().getCategoryByName("园艺", "expense")!!.id })

        // Deleting keeps the row, stamped with the time of deletion.
        tap("兼职", "删除")
        rule.waitFor { live() == listOf("园艺" to "expense") }
        // The row must also leave the screen, not only the repository result.
        rule.waitFor { rule.onAllNodes(hasText("兼职")).fetchSemanticsNodes().isEmpty() }
        // The file opened read-only is the one the app's Room database uses. Reading it directly
        // reaches the soft-deleted row.
        SQLiteDatabase.openDatabase(rule.activity.getDatabasePath("bill_aggregator.db").path, null, SQLiteDatabase.OPEN_READONLY).use { db ->
            db.rawQuery("SELECT deleted_at_epoch_ms FROM categories WHERE name = '兼职'", null).use {
                it.moveToFirst()
                // The stamp must fall within the last minute, so it was set when the delete was
                // tapped.
                assertTrue(it.getLong(0) > System.currentTimeMillis() - 60_000)
            }
        }
    }
}
