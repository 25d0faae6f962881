/*
 * Suspend callback that puts the model's update state into an error holding the exception's
 * localized message.
 */
package com.evrerix.pos.ui

import kotlinx.coroutines.CoroutineScope

class CheckForUpdatesFailed(
    private val model: POSViewModel,
    private val e: Exception,
) : suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(scope: CoroutineScope) {
        model.updateState = UpdateState.Error("Check failed: ${e.localizedMessage}")
    }
}
