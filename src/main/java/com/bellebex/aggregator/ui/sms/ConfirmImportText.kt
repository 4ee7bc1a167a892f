/*
 * Shows a fixed confirm-import label; because it is private and a RowScope extension, only Row
 * content in this file can call it.
 */
package com.bellebex.aggregator.ui.sms

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable private fun RowScope.ConfirmImportText() { Text("确认导入") }
