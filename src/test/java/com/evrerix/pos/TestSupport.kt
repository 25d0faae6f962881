/*
 * Shared setup for the Robolectric tests. StandIn is a JUnit rule that must run before the compose
 * rule. It seeds a temporary folder with MENU_CSV and serves it from a local server. It writes
 * every server URL, the staff and the settings into the app's preferences, clears open workspaces
 * in the cloud and resets the view-model factory, then stops the server after the test. The
 * extension functions wait for up to ten seconds on the compose tree, the main looper or the
 * latest toast, and they reach the activity's POSViewModel.
 */
package com.evrerix.pos

import android.content.Context
import android.content.SharedPreferences
import android.os.Looper
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import com.evrerix.pos.data.Staff
import com.evrerix.pos.ui.POSViewModel
import com.evrerix.pos.ui.UserRole
import com.google.firebase.Firebase
import com.google.firebase.database.database
import com.google.gson.Gson
import java.nio.file.Files
import java.nio.file.Path
import org.junit.rules.TestRule
import org.junit.runner.Description
import org.junit.runners.model.Statement
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

// Test helpers: the stand-in server seeded with a menu, the app's settings pointed at it, and the
// app's own view model.

const val MENU_CSV = """Category,Sub Category,Product,Measure,Price,Off Price,Qty Plus,Stock
Draught,Lager,Carling Pint,Pint,5.50,5.00,,120
Draught,Lager,Carling Half,Half,2.90,2.60,,
Spirits,Vodka,Smirnoff,25ml,3.20,3.00,2.50,56
Soft Drinks,,Coke,Glass,2.00,,,48
"""

/**
 * The admin has no fob and the worker has one; both PINs are six digits.
 */
val ADMIN = Staff("Alice", "111111", null, UserRole.ADMIN)
val WORKER = Staff("Bob", "222222", "FOB-B", UserRole.WORKER)

val appContext: Context get() = ApplicationProvider.getApplicationContext()
val prefs: SharedPreferences get() = appContext.getSharedPreferences("pos_prefs", Context.MODE_PRIVATE)

/**
 * Starts the stand-in server with the menu, points every server setting at it, and stores the
 * given staff and settings before the app starts (order it before the compose rule).
 */
class StandIn(
    private val staff: List<Staff> = emptyList(),
    private val pinSecurity: Boolean = true,
    private val settings: SharedPreferences.Editor.() -> Unit = {}
) : TestRule {
    // Both are set in evaluate, so they hold values only while a test runs.
    lateinit var dir: Path
    lateinit var url: String

    override fun apply(base: Statement, description: Description) = object : Statement() {
        override fun evaluate() {
            dir = Files.createTempDirectory("stand-in")
            dir.resolve("venue-menu.csv").toFile().writeText(MENU_CSV)
            // Port 0 lets the system choose a free port, and the URL is built from the port
            // actually bound.
            val server = StandInServer.start(0, dir)
            url = "http://127.0.0.1:${server.address.port}"
            // commit, unlike apply, writes synchronously, so the values are stored before
            // MainActivity reads them.
            val edit = prefs.edit()
                .putString("menu_base_url", "$url/pos/venue-menu")
                .putString("stock_base_url", "$url/pos/Club-PoS")
                .putString("upload_url", "$url/pos/upload.php")
                .putString("remote_updates_url", "$url/pos/remote_updates.json")
                .putString("remote_config_url", "$url/pos/remote_config.json")
                .putString("update_url", "$url/pos/version.json")
                .putString("sumup_api_url", url)
                .putBoolean("pin_security_enabled", pinSecurity)
            // Staff are stored as Gson JSON only when some are given. An empty list stores none,
            // which leads to the first-run setup.
            if (staff.isNotEmpty()) edit.putString("staff_json", Gson().toJson(staff))
            // The caller's extra settings run on the same editor after the defaults, so they can
            // override them.
            edit.settings()
            edit.commit()
            // Clearing the workspaces keeps one test's open orders out of the next test.
            Firebase.database.getReference("workspaces").removeValue()
            // The view-model factory is a JVM-wide singleton holding the first test's Application;
            // dropped here, this test's view model gets this test's app (its settings and files).
            ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance").apply { isAccessible = true }.set(null, null)
            try {
                base.evaluate()
            } finally {
                // The server stops even when the test fails.
                server.stop(0)
            }
        }
    }
}

/** Waits for work the app finishes on the main thread (coroutines, toasts), running that thread meanwhile. */
fun ComposeTestRule.waitFor(condition: () -> Boolean) = waitUntil(10_000) { shadowOf(Looper.getMainLooper()).idle(); condition() }

/**
 * ViewModelProvider on the activity returns the instance the activity already holds, so tests
 * drive and read the same model the screen uses.
 */
val AndroidComposeTestRule<*, MainActivity>.model: POSViewModel get() = ViewModelProvider(activity)[POSViewModel::class.java]

/**
 * Polls until some node shows the text and fails after ten seconds.
 */
fun ComposeTestRule.waitForText(text: String, substring: Boolean = false) =
    waitUntil(10_000) { onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }

/** Presses keys of an on-screen PIN pad: each character of [digits], then [finish] (e.g. "OK"). */
fun ComposeTestRule.pressKeys(digits: String, finish: String) =
    (digits.map { "$it" } + finish).forEach { onNode(hasText(it) and hasClickAction() and !hasSetTextAction()).performClick() }

/** Opens the admin menu from the top bar's settings icon and picks the tab with this sidebar label. */
fun AndroidComposeTestRule<*, MainActivity>.openAdminTab(tab: String) {
    // The settings icon is the first node whose content description is empty, and the first match
    // of the tab text is taken as the sidebar label.
    onAllNodesWithContentDescription("")[0].performClick()
    onAllNodesWithText(tab)[0].performClick()
}

/** Waits for the app's latest toast (print and drawer results) to read [text]. */
fun ComposeTestRule.waitForToast(text: String) = waitFor { ShadowToast.getTextOfLatestToast() == text }
