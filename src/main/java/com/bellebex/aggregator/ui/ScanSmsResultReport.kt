/*
 * Passes the scanned SMS parse results, each paired with a Long, straight to the callback.
 */
package com.bellebex.aggregator.ui

import com.bellebex.aggregator.util.SmsParseResult

fun scanSmsResultReport(onResult: (List<Pair<SmsParseResult, Long>>?) -> Unit, results: List<Pair<SmsParseResult, Long>>) {
                    onResult(results)
}
