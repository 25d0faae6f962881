/*
 * Writes the exception's localized message into connectivityStatus, not cloudPaymentStatus.
 */
package com.evrerix.pos.ui

internal fun reportSumUpDetailsError(viewModel: POSViewModel, exception: Exception) {
    viewModel.connectivityStatus = "Error: ${exception.localizedMessage}"
}
