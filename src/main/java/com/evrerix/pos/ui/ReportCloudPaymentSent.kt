/*
 * Sets a sent message in cloudPaymentStatus and turns on showPaymentConfirmation.
 */
package com.evrerix.pos.ui

internal fun reportCloudPaymentSent(viewModel: POSViewModel) {
    viewModel.cloudPaymentStatus = "Payment Sent! Follow instructions on Solo."
    viewModel.showPaymentConfirmation = true
}
