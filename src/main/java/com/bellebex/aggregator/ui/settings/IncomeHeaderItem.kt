package com.bellebex.aggregator.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.remember
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class IncomeHeaderItem(
    private val addType: MutableState<String>,
    private val showAdd: MutableState<Boolean>
) : (LazyItemScope, Composer, Int) -> Unit {
    override fun invoke(scope: LazyItemScope, composer: Composer, changed: Int) {
        // Skips the whole header only when the change flags show nothing relevant changed and the
        // composer allows skipping.
        if (changed and 0x51 == 16 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            // The start and end trace events use the same check, so they always come in pairs.
            if (isTraceInProgress()) traceEventStart(-317645031, changed, -1, "com.bellebex.aggregator.ui.settings.CategoriesSheet.<anonymous>.<anonymous>.<anonymous> (CategoriesSheet.kt:49)")
            Spacer(Modifier.height(8.dp))
            Row(Modifier.fillMaxWidth(), Arrangement.SpaceBetween, Alignment.CenterVertically) {
                Text("收入分类", style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.primary)
                // The remember call has no keys, so it keeps the handler built on first
                // composition with the first addType and showAdd it received.
                TextButton(remember { AddIncomeClick(addType, showAdd) }) { Text("+", style = MaterialTheme.typography.labelSmall) }
            }
            if (isTraceInProgress()) traceEventEnd()
        }
    }
}
