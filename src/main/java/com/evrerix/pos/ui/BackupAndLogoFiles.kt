/*
 * Copies documents the user picks into and out of internal storage. Export streams every backup
 * file that exists, plus the settings text, into one zip. Import writes back only the entries
 * whose names match a known backup file, then applies settings.json and reloads the model.
 */
package com.evrerix.pos.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import java.util.zip.ZipOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * File work behind the document pickers: the logo image, and the backup zip that holds the sales,
 * report, time and stock files with the settings (settings.json). MainActivity sets the context.
 */
object BackupAndLogoFiles {
    /**
     * Every member reads this property, and a call made before it is set throws
     * UninitializedPropertyAccessException.
     */
    lateinit var context: Context

    fun takePersistablePermission(uri: Uri) {
        try {
            // A URI whose provider offers no persistable grant throws SecurityException. The
            // exception is only printed, so the caller carries on without a lasting grant.
            context.contentResolver.takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
        } catch (e: SecurityException) {
            e.printStackTrace()
        }
    }

    fun copyImageToInternalStorage(uri: Uri): String? = try {
        // The file name is fixed, so each new logo overwrites the previous one. The result is null
        // when the stream cannot be opened or the copy fails.
        val file = File(context.filesDir, "logo_image")
        context.contentResolver.openInputStream(uri)?.use { input -> file.outputStream().use { input.copyTo(it) } }?.let { file.absolutePath }
    } catch (e: Exception) {
        null
    }

    suspend fun exportBackup(uri: Uri, model: POSViewModel) = withContext(Dispatchers.IO) {
        val settings = model.settingsBackupJson
        context.contentResolver.openOutputStream(uri)?.use { out ->
            ZipOutputStream(out).use { zip ->
                model.backupFiles.filter { it.exists() }.forEach { file ->
                    zip.putNextEntry(ZipEntry(file.name))
                    file.inputStream().use { it.copyTo(zip) }
                    zip.closeEntry()
                }
                // settings.json is always written, after the files, and missing files are simply
                // left out of the zip.
                zip.putNextEntry(ZipEntry("settings.json"))
                zip.write(settings.toByteArray())
                zip.closeEntry()
            }
        }
    }

    /**
     * Restores the files a backup holds (other entries are ignored), then the settings, and reloads
     * everything.
     */
    suspend fun importBackup(uri: Uri, model: POSViewModel) {
        val names = model.backupFiles.map { it.name }
        val settings = withContext(Dispatchers.IO) {
            var json: String? = null
            // An entry whose name matches a backup file replaces that file in filesDir.
            // settings.json is kept as text until the IO block returns it.
            context.contentResolver.openInputStream(uri)?.use { input ->
                ZipInputStream(input).use { zip ->
                    generateSequence { zip.nextEntry }.forEach { entry ->
                        when (entry.name) {
                            "settings.json" -> json = zip.readBytes().toString(Charsets.UTF_8)
                            in names -> File(context.filesDir, entry.name).outputStream().use { zip.copyTo(it) }
                        }
                    }
                }
            }
            json
        }
        // Settings are applied before loadData. A backup without settings.json still reloads the
        // restored files.
        settings?.let { model.applyImportedSettings(it) }
        model.loadData()
    }
}
