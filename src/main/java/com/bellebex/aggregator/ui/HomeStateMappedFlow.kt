/*
 * Wraps the upstream bill flow so that collecting it maps each emitted list into a HomeUiState
 * through HomeStateMapCollector.
 */
package com.bellebex.aggregator.ui

import com.bellebex.aggregator.data.db.entity.BillEntity
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class HomeStateMappedFlow(
    private val upstream: Flow<List<BillEntity>>,
    private val viewModel: MainViewModel,
    private val year: Int,
    private val month: Int,
    private val start: Long,
    private val end: Long
) : Flow<HomeUiState> {

    override suspend fun collect(collector: FlowCollector<HomeUiState>) {
        // Nothing runs until collect is called, and each collection collects upstream again with a
        // new collector that carries the same month and range.
        upstream.collect(
            HomeStateMapCollector(
                collector,
                viewModel,
                year,
                month,
                start,
                end
            )
        )
    }
}
