/*
 * Wraps a flow of (year, month) pairs and passes on only those whose parts are both positive, so
 * (0, 0) or (0, 5) never reach the collector.
 */
package com.bellebex.aggregator.ui

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class UnsetMonthFilterFlow(private val upstream: Flow<Pair<Int, Int>>) : Flow<Pair<Int, Int>> {
        override suspend fun collect(collector: FlowCollector<Pair<Int, Int>>) {
            upstream.collect { yearMonth ->
                if (yearMonth.first > 0 && yearMonth.second > 0) {
                    collector.emit(yearMonth)
                }
            }
        }
    }
