/*
 * Publishes download progress by replacing the view model's update state with Downloading.
 */
package com.evrerix.pos.ui

fun reportDownloading(viewModel: POSViewModel, progress: Int) {
    viewModel.updateState = UpdateState.Downloading(progress)
}
