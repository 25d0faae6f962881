/*
 * Holds top-level composable lambdas that each draw one Material icon for the admin menu. Because
 * each is a top-level val, it is built once, and callers can hand the same lambda to any icon
 * slot.
 */
package com.evrerix.pos.ui.admin

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Cloud
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

@Suppress("TestFunctionName")
@JvmField val adminBackIcon: @Composable () -> Unit = @Composable {
    // The auto-mirrored arrow flips in right-to-left layouts, and the string is its accessibility
    // description.
    Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back", tint = Color.White)
}

@Suppress("TestFunctionName")
@JvmField val adminPortalIcon: @Composable () -> Unit = @Composable {
    // The only icon here with a fixed blue tint instead of white.
    Icon(Icons.Default.Cloud, "Portal", tint = Color(0xFF007AFF))
}

@Suppress("TestFunctionName")
@JvmField val adminCloseIcon: @Composable () -> Unit = @Composable {
    Icon(Icons.Default.Close, "Close", tint = Color.White)
}
