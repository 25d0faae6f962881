package com.evrerix.pos.ui

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Login
import androidx.compose.material.icons.automirrored.filled.Logout
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Insights
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/* -------------------------------------------------------------------------- */
/* Compose lambda singletons                                                  */
/* -------------------------------------------------------------------------- */
/**
 * Singleton holder for the composable lambdas used inside POSScreen.kt
 */
internal object ComposableSingletonsPOSScreenKt {
  /* -------------------- ICONS -------------------- */
  internal val lambda396703897: @Composable () -> Unit =
    @Composable {}

  internal val lambda1558815965: @Composable () -> Unit =
    @Composable {
      // Icon-only controls depend on this description as their only spoken label for accessibility
      // services.
      Icon(imageVector = Icons.Default.Menu, contentDescription = "Menu")
    }

  internal val lambdaMinus372315931: @Composable () -> Unit =
    @Composable {
      Icon(Icons.Default.Visibility, "Quick Live Total")
    }

  internal val lambdaMinus702763418: @Composable () -> Unit =
    @Composable {
      Icon(Icons.Default.Insights, "Quick Insights")
    }

  internal val lambdaMinus1033210905: @Composable () -> Unit =
    @Composable {
      Icon(Icons.Default.Settings, "Settings")
    }

  internal val lambdaMinus1363658392: @Composable () -> Unit =
    @Composable {
      Icon(Icons.Default.Refresh, "Refresh Menu")
    }

  /**
   * Takes a BoxScope receiver, so it fits only slots whose content runs inside a Box.
   */
  internal val lambda392052878: @Composable BoxScope.() -> Unit =
    {
      Icon(Icons.Default.ShoppingCart, "Order Summary")
    }

  /* -------------------- DIALOG ROW LAYOUTS -------------------- */
  internal val lambda492792782: @Composable RowScope.() -> Unit =
    @Composable {
      // Stacks the icon above its label and centres both within the row slot.
      Column(horizontalAlignment = Alignment.CenterHorizontally) {
        // The icon has no content description because the CLOCK IN text below already names the
        // action, so a screen reader announces it only once.
        Icon(Icons.AutoMirrored.Filled.Login, null, Modifier.size(32.dp))
        Text("CLOCK IN", fontSize = 14.sp, fontWeight = FontWeight.Black)
      }
    }

  internal val lambda1388155077: @Composable RowScope.() -> Unit =
    @Composable {
      Column(horizontalAlignment = Alignment.CenterHorizontally) {
        // No description here either, since the CLOCK OUT label in the same column speaks for the
        // icon.
        Icon(Icons.AutoMirrored.Filled.Logout, null, Modifier.size(32.dp))
        Text("CLOCK OUT", fontSize = 14.sp, fontWeight = FontWeight.Black)
      }
    }

  internal val lambdaMinus692155740: @Composable RowScope.() -> Unit =
    @Composable {
      Text("YES", fontWeight = FontWeight.Black)
    }

  internal val lambda1008427611: @Composable RowScope.() -> Unit =
    @Composable {
      Text("NO", fontWeight = FontWeight.Black)
    }

  /**
   * Half-alpha white dims CANCEL so it reads as weaker than the other row actions.
   */
  internal val lambdaMinus1698499752: @Composable RowScope.() -> Unit =
    @Composable { Text("CANCEL", color = Color.White.copy(0.5f), fontWeight = FontWeight.Bold) }

  internal val lambda1769270250: @Composable RowScope.() -> Unit =
    @Composable { Text("Create") }

  internal val lambda1644604158: @Composable () -> Unit =
    @Composable { Text("New Account Tab") }

  internal val lambdaMinus1110438951: @Composable () -> Unit =
    @Composable {
      Text(
          "Customer Name"
      )
    }

  /**
   * The tint is set explicitly, so the icon stays white whatever content colour the surrounding
   * container provides.
   */
  internal val lambda1920894625: @Composable () -> Unit =
    @Composable { Icon(Icons.Default.Close, "Close", tint = Color.White) }

  internal val lambdaMinus1498229322: @Composable () -> Unit =
    @Composable {}

  /**
   * Also BoxScope-scoped, so it cannot be passed where a plain or RowScope lambda is expected.
   */
  internal val lambda1111571929: @Composable (BoxScope.() -> Unit) =
    @Composable {
      androidx.compose.material3.Text(
        text = "Retry",
        color = Color.White,
        fontSize = 18.sp,
        fontWeight = FontWeight.Bold,
      )
    }
}
