/*
 * Checks the Hardware tab's backup, import and logo actions end to end, and the model's settings
 * import called directly. The pick helper taps a button, takes the document-picker request the
 * activity started, and returns a result holding a file URI, so no real picker is needed. The
 * StandIn rule presets a business name and a recovery PIN, and later assertions expect both to
 * come back after an import.
 */
package com.evrerix.pos

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import java.io.File
import java.util.zip.ZipFile
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h800dp-land")
class BackupTest {
    @get:Rule(order = 0)
    val standIn = StandIn(staff = listOf(ADMIN, WORKER), pinSecurity = false) {
        putString("business_name", "The Club").putString("recovery_pin", "999999")
    }

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * A one-line sales log whose exact text must survive the zip round trip.
     */
    private val sales = "1700000000000,5.50,Cash,Carling Pint (Pint)|1|5.50,0,Alice\n"

    private fun openHardwareTab() = rule.onAllNodesWithText("HARDWARE")[0].performClick()

    /** Clicks a Hardware-tab button that opens the document picker, and picks [file] there. */
    private fun pick(button: String, file: File, action: String): Intent {
        rule.onNodeWithText(button).performScrollTo().performClick()
        val activity = shadowOf(rule.activity)
        // Takes the request the button started. That request's intent is returned so callers can
        // check its MIME type.
        val request = activity.nextStartedActivityForResult
        assertEquals(action, request.intent.action)
        // receiveResult calls the activity's result handling, so it runs on the UI thread.
        rule.runOnUiThread { activity.receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file))) }
        return request.intent
    }

    @Test
    fun backupZipHoldsTheDataAndSettingsAndImportingItRestoresThemAndALogoIsCopiedIn() {
        File(appContext.filesDir, "sales_log.txt").writeText(sales)
        rule.waitForText("CARLING PINT")
        rule.onAllNodesWithContentDescription("")[0].performClick()
        openHardwareTab()

        // The zip lives in the cache directory, and the picker result points at it.
        val zip = File(appContext.cacheDir, "BAM_POS_Backup.zip")
        // Robolectric cannot close a file descriptor opened for writing on this JDK: the file is written plainly.
        shadowOf(appContext.contentResolver).registerOutputStreamSupplier(Uri.fromFile(zip)) { zip.outputStream() }
        assertEquals("application/zip", pick("Manual Backup", zip, Intent.ACTION_CREATE_DOCUMENT).type)
        // Writing is asynchronous, so the test waits until the zip opens and already holds
        // settings.json. A half-written file throws and counts as not ready.
        rule.waitFor { runCatching { ZipFile(zip).use { it.getEntry("settings.json") != null } }.getOrDefault(false) }
        ZipFile(zip).use { assertEquals(sales, it.getInputStream(it.getEntry("sales_log.txt")).reader().readText()) }

        // The sales log, the branding and one staff member are changed after the backup so that
        // the import visibly restores each of them.
        File(appContext.filesDir, "sales_log.txt").delete()
        rule.runOnIdle {
            rule.model.saveBranding("Other", "", "")
            rule.model.removeStaff("Bob")
        }
        pick("Import Config", zip, Intent.ACTION_OPEN_DOCUMENT)
        rule.waitFor { rule.model.businessName == "The Club" }
        assertEquals(sales, File(appContext.filesDir, "sales_log.txt").readText())
        assertEquals(listOf(ADMIN, WORKER), rule.model.allStaff)

        // Four arbitrary bytes; the check is only that the file at logoImagePath matches them.
        val logo = File(appContext.cacheDir, "logo.png").apply { writeBytes(byteArrayOf(1, 2, 3, 4)) }
        pick("SELECT LOGO IMAGE", logo, Intent.ACTION_OPEN_DOCUMENT)
        // The chosen logo is copied in: the model's path is shown on screen, and the file there
        // holds the picked bytes.
        val path = rule.model.logoImagePath!!
        rule.onNodeWithText(path).assertExists()
        assertArrayEquals(logo.readBytes(), File(path).readBytes())
    }

    @Test
    fun importedSettingsKeepTheirTypesRestoreStaffAndTheRecoveryPinAndInvalidJsonIsRefused() {
        rule.waitForText("CARLING PINT")
        val model = rule.model
        rule.runOnIdle {
            // Int, float and boolean values are written so the backup has to keep each type.
            prefs.edit().putInt("pending_sync_count", 3).putFloat("glow_intensity", 0.5f).putBoolean("printing_enabled", false).commit()
            val backup = model.settingsBackupJson
            // Logging out and clearing every preference gives an empty state to restore into.
            model.logout()
            prefs.edit().clear().commit()

            // Text that is not JSON and a JSON array are both refused, and neither writes any
            // preference.
            assertFalse(model.applyImportedSettings("not json"))
            assertFalse(model.applyImportedSettings("[1, 2]"))
            assertEquals(emptyMap<String, Any>(), prefs.all)

            assertTrue(model.applyImportedSettings(backup))
            assertEquals(3, prefs.getInt("pending_sync_count", 0))
            assertEquals(0.5f, prefs.getFloat("glow_intensity", 1f))
            assertEquals(listOf(false, 0.5f, "The Club"), listOf(model.isPrintingEnabled, model.glowIntensity, model.businessName))
            assertEquals(listOf(ADMIN, WORKER), model.allStaff)
            // The restored recovery PIN signs the admin back in.
            assertTrue(model.recoverAdmin("999999"))
            assertEquals("Alice", model.currentStaff)
        }
    }
}
