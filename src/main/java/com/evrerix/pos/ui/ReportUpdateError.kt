/*
 * Moves the update state to Error, carrying the exception's localized message.
 */
package com.evrerix.pos.ui

fun reportUpdateError(viewModel: POSViewModel, e: Exception) {
    viewModel.updateState = UpdateState.Error("Update failed: ${e.localizedMessage}")
}
