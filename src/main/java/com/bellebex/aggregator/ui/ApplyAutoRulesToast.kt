/*
 * Shows a short toast, using the view model's application context, with the number of bills that
 * were auto-categorized.
 */
package com.bellebex.aggregator.ui

import android.app.Application
import android.widget.Toast

internal fun showAutoRulesToast(viewModel: MainViewModel, updated: Int) {
    Toast.makeText(viewModel.getApplication<Application>(), "已自动分类 $updated 条账单", Toast.LENGTH_SHORT).show()
}
