/*
 * Launches MainActivity with no local server or seeded settings and prints the text of every
 * semantics root. When graphics are native, it also paints every open window into one PNG. The
 * text pass walks each root's children recursively and joins every Text value it finds. The
 * picture pass sizes the bitmap from the first window and centres any later window, such as a
 * dialog, over it.
 */
package com.evrerix.pos

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.WindowManagerGlobal
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The README's start command (kept out of the test run): starts MainActivity from a clean state and
 * prints the text of its first screen; run with -Drobolectric.graphicsMode=NATIVE (x86), it also
 * writes target/first-screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h800dp-land")
class StartApp {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun start() {
        // Waiting for idle lets the first composition and any dialog settle before the tree is
        // read.
        rule.waitForIdle()
        val roots = rule.onAllNodes(isRoot()).fetchSemanticsNodes()
        fun texts(node: SemanticsNode): List<String> =
            (node.config.getOrNull(SemanticsProperties.Text)?.map { it.text } ?: emptyList()) + node.children.flatMap { texts(it) }
        println("First screen: " + roots.flatMap { texts(it) }.joinToString(" | "))
        if (System.getProperty("robolectric.graphicsMode") != "NATIVE") return
        try {
            // Every window (the activity and any dialog over it) drawn in place into one picture.
            val wm = WindowManagerGlobal.getInstance()
            val views = wm.viewRootNames.map { wm.getRootView(it) }
            // The first root view is taken as the activity's window, and its size sets the size of
            // the picture.
            val screen = views.first()
            val image = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(image)
            views.forEach { view ->
                canvas.save()
                // A smaller window is offset by half the size difference on each axis, which
                // centres it. Save and restore keep that offset from carrying over to the next
                // window.
                if (view !== screen) canvas.translate((screen.width - view.width) / 2f, (screen.height - view.height) / 2f)
                view.draw(canvas)
                canvas.restore()
            }
            File("target/first-screen.png").outputStream().use { image.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("Wrote target/first-screen.png")
        } catch (e: Throwable) {
            println("No PNG here (native graphics unavailable): ${e.message}")
        }
    }
}
