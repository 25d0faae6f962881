/*
 * Sets a fixed connectivity message saying the SumUp servers could not be resolved.
 */
package com.evrerix.pos.ui

fun reportSumUpDnsError(viewModel: POSViewModel) {
    viewModel.connectivityStatus = "Error: Cannot resolve SumUp servers. Check DNS/Internet."
}
