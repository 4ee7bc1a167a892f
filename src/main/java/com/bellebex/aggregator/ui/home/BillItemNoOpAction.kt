/*
 * A function object that does nothing when invoked, for places that need a no-argument callback.
 */
package com.bellebex.aggregator.ui.home

object BillItemNoOpAction : () -> Unit {
    override fun invoke() {
    }
}
