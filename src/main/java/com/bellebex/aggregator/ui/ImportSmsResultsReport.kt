/*
 * Forwards the imported, skipped and failed SMS counts to the callback as named ImportResult
 * fields.
 */
package com.bellebex.aggregator.ui

fun importSmsResultsReport(onResult: (ImportResult) -> Unit, imported: Int, skipped: Int, failed: Int) {
                            onResult(ImportResult(imported = imported, skipped = skipped, failed = failed))
}
