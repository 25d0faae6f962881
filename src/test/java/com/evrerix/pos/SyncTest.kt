/*
 * Checks the app's traffic with the cloud database and the local server. cloud reads one value the
 * way the app's listeners would. The first test takes the database offline to show that sales
 * queue up while stock and the open order still reach the database's local copy, and that the
 * queued log is uploaded once back online. The second test covers the live report upload, manual
 * report uploads from file and content URIs, and remote stock updates pulled from the server.
 */
package com.evrerix.pos

import android.net.Uri
import android.os.Looper
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.google.firebase.Firebase
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import com.google.firebase.database.database
import java.io.File
import java.io.FilterInputStream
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
class SyncTest {
    @get:Rule(order = 0)
    val standIn = StandIn(staff = listOf(ADMIN, WORKER), pinSecurity = false)

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Files posted to the server's upload endpoint land in this folder.
     */
    private val uploads get() = standIn.dir.resolve("uploads").toFile()

    /** The value at [path] in the cloud database, as the app's listeners would see it. */
    private fun cloud(path: String): Any? {
        var value: Any? = null
        // The callback runs on the main looper, so idling it delivers any value that is already
        // available. Otherwise null is returned, which is why callers poll inside waitFor.
        Firebase.database.getReference(path).addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) { value = snapshot.value }
            override fun onCancelled(error: DatabaseError) {}
        })
        shadowOf(Looper.getMainLooper()).idle()
        return value
    }

    @Test
    fun salesMadeOfflineWaitAndAreSyncedBackOnlineWhileStockAndTabsGoToTheCloud() {
        rule.waitForText("CARLING PINT")
        // Whole numbers come back from the database as Long, so the comparison uses 120L.
        rule.waitFor { cloud("stock/carling") == 120L }
        rule.onNodeWithText("OFFLINE", substring = true).assertDoesNotExist()
        // goOnline sits in finally so the connection is restored even when an assertion fails.
        Firebase.database.goOffline()
        try {
            rule.waitForText("OFFLINE (0 WAITING)")
            rule.onNodeWithText("CARLING PINT").performClick()
            // The open order is mirrored under the staff member's workspace as soon as the item is
            // tapped.
            assertEquals("Carling Pint", cloud("workspaces/Alice/0/items/0/product/name"))
            rule.runOnIdle { rule.model.recordPayment("Cash") }
            rule.waitForText("OFFLINE (1 WAITING)")
            // The sale's stock deduction is written while offline and is read back from the
            // database's local copy.
            rule.waitFor { cloud("stock/carling") == 119L }
        } finally {
            Firebase.database.goOnline()
        }
        rule.waitFor { rule.model.pendingSyncCount == 0 && !rule.model.isOfflineMode }
        rule.onNodeWithText("OFFLINE", substring = true).assertDoesNotExist()
        assertEquals("Success: Sales synced to cloud.", rule.model.connectivityStatus)
        val synced = uploads.listFiles()!!.single { it.name.startsWith("sync-") }
        // The sync upload is the whole sales log file, unchanged.
        assertEquals(File(appContext.filesDir, "sales_log.txt").readText(), synced.readText())
    }

    @Test
    fun theLiveReportPickedFilesAndRemoteStockUpdatesGoThroughTheServer() {
        // A one-line sales log written before launch gives the live report a known 5.50 cash
        // total.
        File(appContext.filesDir, "sales_log.txt").writeText("1700000000000,5.50,Cash,Carling Pint (Pint)|1|5.50,0,Alice\n")
        rule.waitForText("CARLING PINT")
        rule.onNodeWithText("OPEN").performClick()
        val live = File(uploads, "live_report.json")
        rule.waitFor { live.exists() && live.readText().startsWith("{\"cash\": 5.5, \"card\": 0.0, \"total\": 5.5,") }
        // The report counts each item line, using the line's own text as the key.
        assertTrue(live.readText().contains("\"Carling Pint (Pint)|1|5.50\":1"))

        val report = File(appContext.cacheDir, "Week-Report.csv").apply { writeText("Day,Total\nMon,5.50\n") }
        rule.runOnIdle { rule.model.uploadReportFile(Uri.fromFile(report)) }
        rule.waitFor { rule.model.connectivityStatus == "Success: Uploaded" }
        assertEquals(report.readText(), File(uploads, "Week-Report.csv").readText())
        // A picked file whose stream can't tell its length (available() is 0) is sent whole
        val picked = Uri.parse("content://com.evrerix.pos.test/Month-Report.csv")
        // The shadow content resolver serves this stream for the content URI, and the uploaded
        // copy must still match the file in full.
        shadowOf(appContext.contentResolver).registerInputStream(picked, object : FilterInputStream(report.inputStream()) { override fun available() = 0 })
        rule.runOnIdle { rule.model.uploadReportFile(picked) }
        rule.waitFor { !rule.model.connectivityStatus.startsWith("Uploading") }
        assertEquals("Success: Uploaded", rule.model.connectivityStatus)
        assertEquals(report.readText(), File(uploads, "Month-Report.csv").readText())

        // The update file sets the lager key and a fractional count. Applying it also removes the
        // file from the server and pushes the new level to the cloud.
        val updates = standIn.dir.resolve("remote_updates.json").toFile().apply { writeText("""{"carling": 50, "coke": 12.5}""") }
        rule.runOnIdle { rule.model.checkRemoteUpdates() }
        rule.waitFor { rule.model.stockLevels["carling"] == 50.0 && !updates.exists() }
        assertEquals(12.5, rule.model.stockLevels["coke"])
        assertEquals(50L, cloud("stock/carling"))
        assertFalse(updates.exists())
    }
}
