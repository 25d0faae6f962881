/*
 * Writes the given count straight into the view model's pending sync count.
 */
package com.evrerix.pos.ui

fun reportPendingSyncCount(viewModel: POSViewModel, count: Int) {
    viewModel.pendingSyncCount = count
}
