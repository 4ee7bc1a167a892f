/*
 * Shows one category name as a Text inside a dropdown item.
 */
package com.bellebex.aggregator.ui.manual

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class CategoryItemText(
    private val cat: String,
) {
    @Composable
    operator fun invoke() { Text(cat) }
}
