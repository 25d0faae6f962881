package com.evrerix.pos.ui

import android.net.Uri
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun importSettings(viewModel: POSViewModel, uri: Uri) {
    try {
        // A null stream skips the import, and any failure is printed and swallowed rather than
        // rethrown.
        val json = viewModel.context.contentResolver.openInputStream(uri)?.use { it.bufferedReader().readText() }
        if (json != null) { withContext(Dispatchers.Main) { viewModel.applyImportedSettings(json) } }
    } catch (e: Exception) { e.printStackTrace() }
}
