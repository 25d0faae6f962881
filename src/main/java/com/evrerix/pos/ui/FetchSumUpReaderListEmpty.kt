/*
 * Suspend callback that sets a status warning that the remote reader list was empty and manual
 * reader IDs apply.
 */
package com.evrerix.pos.ui

import kotlinx.coroutines.CoroutineScope

class FetchSumUpReaderListEmpty(
    private val model: POSViewModel,
) : suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(scope: CoroutineScope) {
        model.connectivityStatus = "Warning: Remote reader list empty. Using manually entered Reader IDs."
    }
}
