/*
 * Shows the exception's localized message, prefixed with Error, as connectivity status.
 */
package com.evrerix.pos.ui

fun reportSumUpError(viewModel: POSViewModel, e: Exception) {
    viewModel.connectivityStatus = "Error: ${e.localizedMessage}"
}
