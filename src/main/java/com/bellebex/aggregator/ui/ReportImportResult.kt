/*
 * Packs the import counts and the first error into one ImportResult and hands it to the callback.
 */
package com.bellebex.aggregator.ui

internal fun reportImportResult(
    onResult: (ImportResult) -> Unit,
    importedCount: Int,
    duplicateCount: Int,
    errorCount: Int,
    totalProcessed: Int,
    firstError: String?
) {
    // Duplicates are reported as skipped, and errors are reported as failed.
    onResult(
        ImportResult(
            imported = importedCount,
            skipped = duplicateCount,
            failed = errorCount,
            filesProcessed = totalProcessed,
            error = firstError
        )
    )
}
