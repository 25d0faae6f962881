/*
 * Supplies ready-made composable content for the reports tab buttons, each held as a property of
 * one object. Six take a RowScope receiver, so a Row-based container such as a button lays them
 * out; most place an icon, an 8 dp spacer and a label in that order. The print icon takes no
 * receiver and is also exposed through a top-level property.
 */
package com.evrerix.pos.ui.admin

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.List
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.Print
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Shared composable lambdas used by the reports tab buttons.
object ComposableSingletonsReportsTab {
  /**
   * Each lambda is built once, so every use shares one instance.
   */
  internal val zHistoryButtonContent: @Composable RowScope.() -> Unit = {
    Icon(imageVector = Icons.Default.History, contentDescription = null, tint = Color.White)
    Spacer(Modifier.width(8.dp))
    Text(text = "Z-HISTORY", color = Color.White, fontSize = 14.sp)
  }

  /**
   * The two "Back" lambdas are separate instances, so editing one leaves the
   * other unchanged.
   */
  internal val backButtonLabel: @Composable RowScope.() -> Unit = {
    Text("Back")
  }

  /**
   * Red text with black weight sets this label apart from the white report labels.
   */
  internal val refundButtonLabel: @Composable RowScope.() -> Unit = {
    Text(text = "Refund", color = Color.Red, fontWeight = FontWeight.Black)
  }

  /**
   * Same text as backButtonLabel, so a change to the wording must be made in both places to keep
   * them matching.
   */
  internal val otherBackButtonLabel: @Composable RowScope.() -> Unit = {
    Text("Back")
  }

  /**
   * The text passes no color, so it takes the surrounding content color rather than the fixed
   * white used by the icon.
   */
  internal val zReportButtonContent: @Composable RowScope.() -> Unit = {
    Icon(imageVector = Icons.Default.Print, contentDescription = null, tint = Color.White)
    Spacer(Modifier.width(8.dp))
    Text(text = "Z-REPORT", fontSize = 14.sp)
  }

  /**
   * Like the Z-REPORT content, only the icon is tinted white here.
   */
  internal val xReportButtonContent: @Composable RowScope.() -> Unit = {
    Icon(imageVector = Icons.Default.Print, contentDescription = null, tint = Color.White)
    Spacer(Modifier.width(8.dp))
    Text(text = "X-REPORT", fontSize = 14.sp)
  }

  /**
   * The auto-mirrored List icon flips in right-to-left layouts.
   */
  internal val salesLogButtonContent: @Composable RowScope.() -> Unit = {
    Icon(imageVector = Icons.AutoMirrored.Filled.List, contentDescription = null, tint =
        Color.White)
    Spacer(Modifier.width(8.dp))
    Text(text = "SALES LOG", color = Color.White, fontSize = 14.sp)
  }

  /**
   * This is the only lambda without a `RowScope` receiver.
   */
  internal val printIcon: @Composable () -> Unit = {
    Icon(imageVector = Icons.Default.Print, contentDescription = "Print", tint = Color.White)
  }
}

/**
 * Reads the object's printIcon, so callers get that same instance without naming the object.
 */
internal val reportsTabPrintIcon: @Composable () -> Unit = ComposableSingletonsReportsTab.printIcon
