/*
 * Reports an SMS scan with nothing to show by passing null.
 */
package com.bellebex.aggregator.ui

import com.bellebex.aggregator.util.SmsParseResult

fun scanSmsEmptyReport(onResult: (List<Pair<SmsParseResult, Long>>?) -> Unit) {
            onResult(null)
}
