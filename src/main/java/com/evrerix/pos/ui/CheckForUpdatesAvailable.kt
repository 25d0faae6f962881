/*
 * Suspend callback that tells the model an update is available.
 */
package com.evrerix.pos.ui

import kotlinx.coroutines.CoroutineScope

class CheckForUpdatesAvailable(
    private val model: POSViewModel,
    private val remote: POSViewModel.RemoteVersion,
) : suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(scope: CoroutineScope) {
        // Stores the remote version name in the state for display; the scope argument is not used.
        model.updateState = UpdateState.UpdateAvailable(remote.versionName)
    }
}
