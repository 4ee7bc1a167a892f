/*
 * Shows a fixed text label as a composable that can only be called inside a Row scope.
 */
package com.bellebex.aggregator.ui.categorize

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun RowScope.BackToHomeLabel() { Text("返回首页") }
