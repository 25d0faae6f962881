package com.evrerix.pos.ui

import android.net.Uri
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Returns whether the file was read and its settings applied. */
internal suspend fun importSettings(viewModel: POSViewModel, uri: Uri): Boolean {
    return try {
        // A null stream skips the import, and any failure is printed and gives false rather than
        // being rethrown.
        val json = viewModel.context.contentResolver.openInputStream(uri)?.use { it.bufferedReader().readText() }
        json != null && withContext(Dispatchers.Main) { viewModel.applyImportedSettings(json) }
    } catch (e: Exception) { e.printStackTrace(); false }
}
