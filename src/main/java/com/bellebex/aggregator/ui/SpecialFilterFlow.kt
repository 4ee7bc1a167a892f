package com.bellebex.aggregator.ui

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class SpecialFilterFlow(private val upstream: Flow<Pair<Int, Int>>) : Flow<Pair<Int, Int>> {
        override suspend fun collect(collector: FlowCollector<Pair<Int, Int>>) {
            upstream.collect { date ->
                if (date.first > 0 && date.second > 0) {
                    collector.emit(date)
                }
            }
        }
    }
