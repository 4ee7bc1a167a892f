package com.bellebex.aggregator.ui.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.remember
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

import com.bellebex.aggregator.data.db.entity.CategoryEntity
import com.bellebex.aggregator.ui.MainViewModel

class ExpenseItemContent(
    private val items: List<CategoryEntity>,
    private val vm: MainViewModel,
    private val editCat: MutableState<CategoryEntity?>
) : (LazyItemScope, Int, Composer, Int) -> Unit {
    override fun invoke(scope: LazyItemScope, index: Int, composer: Composer, changed: Int) {
        // Compose change flags for the scope and index arguments
        var i = changed
        // If the caller sent no flag for scope, compare it now: 4 means changed, 2 means the same.
        if (changed and 0xe == 0) {
            i = changed or if (composer.changed(scope)) 4 else 2
        }
        if (changed and 0x70 == 0) {
            i = i or if (composer.changed(index)) 0x20 else 0x10
        }
        // Skips only when the flags show scope and index unchanged and the composer allows
        // skipping.
        if (i and 0x2db == 0x92 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) traceEventStart(-632812321, i, -1, "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:148)")
            val item = items[index]
            // The handler is remembered per item, so a different category at this index gets a new
            // handler.
            CategoryItem(item, vm, remember(item) { EditExpenseCategoryClick(item, editCat) })
            if (isTraceInProgress()) traceEventEnd()
        }
    }
}
