/*
 * Maps a lazy-list index to a key by applying key to the item at that index. An out-of-range index
 * throws.
 */
package com.bellebex.aggregator.ui.settings

import com.bellebex.aggregator.util.BackupManager

internal class ItemKeyLookup(
    private val key: (BackupManager.BackupFileInfo) -> Any,
    private val items: List<BackupManager.BackupFileInfo>,
) :
    (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
