// The start command (see README): runs the app under Robolectric, which plays the phone here. It builds the real
// BillApp and MainActivity from the app's own manifest, with the SMS inbox stand-in (stubs/) registered and READ_SMS
// granted, lets the Home screen settle and prints the text nodes the screen shows. It is no test.
package com.bellebex.aggregator

import android.Manifest
import android.app.Application
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onRoot
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.bellebex.aggregator.stubs.SmsInboxProvider
import kotlin.system.exitProcess
import org.junit.Rule
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartApp {
    @get:Rule val rule = createEmptyComposeRule()

    @Test fun start() {
        SmsInboxProvider.register()
        shadowOf(ApplicationProvider.getApplicationContext<Application>()).grantPermissions(Manifest.permission.READ_SMS)
        ActivityScenario.launch(MainActivity::class.java).use {
            rule.waitForIdle()
            println("== The app's screen ==")
            printTexts(rule.onRoot(useUnmergedTree = true).fetchSemanticsNode())
        }
    }

    private fun printTexts(node: SemanticsNode) {
        val texts = node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
            listOfNotNull(node.config.getOrNull(SemanticsProperties.EditableText)?.text) +
            node.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty().map { "[$it]" }
        if (texts.isNotEmpty()) println(texts.joinToString(" "))
        node.children.forEach { printTexts(it) }
    }
}

fun main() {
    val result = JUnitCore.runClasses(StartApp::class.java)
    result.failures.forEach { println(it.trace) }
    exitProcess(if (result.wasSuccessful()) 0 else 1)
}
