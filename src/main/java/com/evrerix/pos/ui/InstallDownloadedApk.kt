/*
 * Passes a downloaded APK file to the view model's installApk call.
 */
package com.evrerix.pos.ui

import java.io.File

fun installDownloadedApk(viewModel: POSViewModel, apkFile: File) {
    viewModel.installApk(apkFile)
}
