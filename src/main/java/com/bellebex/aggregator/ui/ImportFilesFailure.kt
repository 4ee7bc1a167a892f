/*
 * Reports a failed file import to the callback as an ImportResult whose only nonzero count is the
 * third, with the exception's message or a fixed fallback text.
 */
package com.bellebex.aggregator.ui

import android.net.Uri

/**
 * The third count is the URI count raised to at least 1, so an empty list still reports one
 * failure.
 */
fun importFilesFailure(onResult: (ImportResult) -> Unit, uris: List<Uri>, e: Exception) {
                                                    onResult(
                                                        ImportResult(
                                                            0,
                                                            0,
                                                            uris.size.coerceAtLeast(1),
                                                            0,
                                                            e.message ?: "导入文件失败"
                                                        )
                                                    )
}
