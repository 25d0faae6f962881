/*
 * Writes the exception's localized message into cloudPaymentStatus as error text.
 */
package com.evrerix.pos.ui

internal fun reportCloudPaymentException(viewModel: POSViewModel, exception: Exception) {
    viewModel.cloudPaymentStatus = "Error: ${exception.localizedMessage}"
}
