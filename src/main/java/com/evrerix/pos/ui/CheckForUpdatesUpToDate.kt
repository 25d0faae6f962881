/*
 * Suspend callback that sets the model's update state to up to date and does not use its scope.
 */
package com.evrerix.pos.ui

import kotlinx.coroutines.CoroutineScope

class CheckForUpdatesUpToDate(
    private val model: POSViewModel,
) : suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(scope: CoroutineScope) {
        model.updateState = UpdateState.UpToDate
    }
}
