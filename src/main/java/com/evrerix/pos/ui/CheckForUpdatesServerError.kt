/*
 * Suspend callback that turns the update check's server reply into an error state that shows only
 * its HTTP status code.
 */
package com.evrerix.pos.ui

import kotlinx.coroutines.CoroutineScope
import okhttp3.Response

class CheckForUpdatesServerError(
    private val model: POSViewModel,
    private val response: Response,
) : suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(scope: CoroutineScope) {
        model.updateState = UpdateState.Error("Server error: ${response.code}")
    }
}
