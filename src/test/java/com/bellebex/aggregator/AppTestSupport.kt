package com.bellebex.aggregator

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelProvider
import com.bellebex.aggregator.data.repository.BillRepository
import com.bellebex.aggregator.ui.MainViewModel
import org.robolectric.shadows.ShadowLooper

// Shared by the tests that start the app from MainActivity as a user does.

/** The view model that BillNavHost took from Hilt (the activity is its owner), and through it the app's repository. */
internal fun AndroidComposeTestRule<*, MainActivity>.viewModel(): MainViewModel =
    ViewModelProvider(activity)[MainViewModel::class.java]

internal fun AndroidComposeTestRule<*, MainActivity>.repo(): BillRepository = viewModel().repo

/** Waits until a node shows [text]; the main looper is run meanwhile, so results posted to it arrive. */
internal fun ComposeTestRule.waitForText(text: String, substring: Boolean = true) = waitUntil(10_000) {
    ShadowLooper.idleMainLooper()
    onAllNodes(hasText(text, substring)).fetchSemanticsNodes().isNotEmpty()
}

/** Waits until [check] holds, running the main looper meanwhile. */
internal fun ComposeTestRule.waitFor(check: () -> Boolean) = waitUntil(10_000) {
    ShadowLooper.idleMainLooper()
    check()
}

/** Taps a tab of the bottom bar (a selectable item with its label). */
internal fun ComposeTestRule.openTab(label: String) {
    onNode(hasText(label) and isSelectable()).performClick()
    waitForIdle()
}

/** A bill of [ym] at noon of [day], local time (the screens group bills by local month). */
internal fun bill(ym: java.time.YearMonth, day: Int, amount: Double, type: String, category: String, counterparty: String, platform: String) =
    com.bellebex.aggregator.data.db.entity.BillEntity(amount = amount, type = type, category = category, counterparty = counterparty,
        date = ym.atDay(day).atTime(12, 0).atZone(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli(),
        sourceType = "manual", sourcePlatform = platform)

/** The texts shown on the line of the node with [label], left to right (a label and its amounts). */
internal fun ComposeTestRule.line(label: String): List<String> {
    val y = onNode(hasText(label)).fetchSemanticsNode().boundsInRoot.center.y
    return onAllNodes(hasText("", substring = true)).fetchSemanticsNodes()
        .filter { kotlin.math.abs(it.boundsInRoot.center.y - y) < 1f }.sortedBy { it.boundsInRoot.left }
        .map { it.config[androidx.compose.ui.semantics.SemanticsProperties.Text].joinToString() }
}
