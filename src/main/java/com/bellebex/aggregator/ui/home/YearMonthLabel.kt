/*
 * A composable that shows a year and month as small label text.
 */
package com.bellebex.aggregator.ui.home

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
fun YearMonthLabel(y: Int, m: Int) {
    // The month is zero-padded to two digits, so year 2024 and month 3 render as 2024/03.
    val displayMonth = String.format("%02d", m)
    Text(
        text = "$y/$displayMonth",
        style = MaterialTheme.typography.labelSmall
    )
}
