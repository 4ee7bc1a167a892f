/*
 * Supplies the auto rules sheet's lazy list body as a function object that a LazyListScope builder
 * can take directly. Rules are read from a State each time it runs, so a rebuild picks up the
 * current list, and every card receives the same shared edit state and view model.
 */
package com.bellebex.aggregator.ui.settings

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.bellebex.aggregator.data.db.entity.AutoRuleEntity
import com.bellebex.aggregator.ui.MainViewModel

// List body of the auto rules sheet: a hint when there are no rules, then one card per rule.
internal class AutoRulesSheetLazyContent(
    private val rulesState: State<List<AutoRuleEntity>>,
    private val editRuleState: MutableState<AutoRuleEntity?>,
    private val vm: MainViewModel,
) : (LazyListScope) -> Unit {
    override fun invoke(ls: LazyListScope) {
        // The hint is added alongside the items call below, not instead of it; an empty list makes
        // that call add nothing, so only the hint appears.
        if (rulesState.value.isEmpty()) {
            ls.item {
                Text(
                    "暂无规则，点右上角 + 新增",
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    modifier = Modifier.padding(vertical = 8.dp),
                )
            }
        }
        // No key is given, so rows are tracked by position in the list.
        ls.items(rulesState.value) { r ->
            Card(
                Modifier
                    .fillMaxWidth()
                    .padding(vertical = 3.dp),
            ) { AutoRuleCardContent(r, editRuleState, vm) }
        }
    }
}
