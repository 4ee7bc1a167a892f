/*
 * Returns the same ratio, captured at construction, on every call.
 */
package com.bellebex.aggregator.ui.analysis

internal class AnalysisRatioSupplier(
  private val ratio: Float,
) : () -> Float {
  override fun invoke() = ratio
}
