/*
 * Suspend callback that shows the localized message of a failed remote config fetch as the
 * connectivity status.
 */
package com.evrerix.pos.ui

import kotlinx.coroutines.CoroutineScope

class FetchRemoteConfigFailed(
    private val model: POSViewModel,
    private val e: Exception,
) : suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(scope: CoroutineScope) {
        model.connectivityStatus = "Error: ${e.localizedMessage}"
    }
}
