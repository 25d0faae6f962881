/*
 * Writes the response code and body into cloudPaymentStatus as error text.
 */
package com.evrerix.pos.ui

internal fun reportCloudPaymentResponseError(
    viewModel: POSViewModel,
    responseCode: Int,
    responseBody: String
) {
    viewModel.cloudPaymentStatus = "Error ($responseCode): $responseBody"
}
