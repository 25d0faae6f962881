/*
 * Suspend callback that sets the connectivity status after a remote config fetch: applied when
 * success is true, otherwise an invalid JSON error.
 */
package com.evrerix.pos.ui

import kotlinx.coroutines.CoroutineScope

class FetchRemoteConfigResult(
    private val model: POSViewModel,
    private val success: Boolean,
) : suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(scope: CoroutineScope) {
        model.connectivityStatus = if (success) "Success: Remote Config Applied" else "Error: Invalid JSON on Server"
    }
}
