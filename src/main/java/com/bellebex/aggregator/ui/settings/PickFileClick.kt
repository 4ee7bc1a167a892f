/*
 * Opens the document picker through pickFileLauncher, limited to the MIME type application/json.
 * The chosen Uri comes back through the launcher's result callback.
 */
package com.bellebex.aggregator.ui.settings

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher

internal class PickFileClick(private val pickFileLauncher: ManagedActivityResultLauncher<Array<String>, Uri?>) :
    () -> Unit {
    override fun invoke() {
        pickFileLauncher.launch(arrayOf("application/json"))
    }
}
