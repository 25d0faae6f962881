/*
 * A closed set of update-flow states, from idle through checking and downloading to error.
 */
package com.evrerix.pos.ui

sealed class UpdateState {
    object Idle : UpdateState()
    object Checking : UpdateState()
    object UpToDate : UpdateState()
    data class UpdateAvailable(val version: String) : UpdateState()
    /**
     * The progress value is stored as given, and no range is enforced here.
     */
    data class Downloading(val progress: Int) : UpdateState()
    data class Error(val message: String) : UpdateState()
}
