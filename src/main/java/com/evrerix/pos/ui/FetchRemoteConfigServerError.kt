/*
 * Suspend callback that shows the remote config server's status code as a connectivity error; for
 * example, 404 gives "Error: Server returned 404".
 */
package com.evrerix.pos.ui

import kotlinx.coroutines.CoroutineScope
import okhttp3.Response

class FetchRemoteConfigServerError(
    private val model: POSViewModel,
    private val response: Response,
) : suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(scope: CoroutineScope) {
        model.connectivityStatus = "Error: Server returned ${response.code}"
    }
}
