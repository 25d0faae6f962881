/*
 * Keeps fixed composable lambdas for the POS screen's icon, title, label and button slots as
 * properties of a single object, so each lambda is built once when the object is first used and
 * the same instance is returned on every access. The receiver type decides which slots a lambda
 * fits: plain () -> Unit for icons, titles and field labels, RowScope for button contents, and
 * BoxScope for box-scoped content. None of them holds state or reads parameters, so the order of
 * use does not matter.
 */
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
 * Singleton holder for the composable lambdas used by the POS screen
 */
internal object ComposableSingletonsPOSScreenKt {
  /* -------------------- ICONS -------------------- */
  internal val emptyIconContent: @Composable () -> Unit =
    @Composable {}

  internal val menuIconContent: @Composable () -> Unit =
    @Composable {
      // The content description gives screen readers a name for an icon that shows no text.
      Icon(imageVector = Icons.Default.Menu, contentDescription = "Menu")
    }

  internal val liveTotalIconContent: @Composable () -> Unit =
    @Composable {
      Icon(Icons.Default.Visibility, "Quick Live Total")
    }

  internal val quickInsightsIconContent: @Composable () -> Unit =
    @Composable {
      Icon(Icons.Default.Insights, "Quick Insights")
    }

  internal val settingsIconContent: @Composable () -> Unit =
    @Composable {
      Icon(Icons.Default.Settings, "Settings")
    }

  internal val refreshMenuIconContent: @Composable () -> Unit =
    @Composable {
      Icon(Icons.Default.Refresh, "Refresh Menu")
    }

  internal val orderSummaryIconContent: @Composable BoxScope.() -> Unit =
    {
      Icon(Icons.Default.ShoppingCart, "Order Summary")
    }

  /* -------------------- DIALOG ROW LAYOUTS -------------------- */
  internal val clockInButtonContent: @Composable RowScope.() -> Unit =
    @Composable {
      // The Column stacks the icon above the label and centers both inside the RowScope that the
      // button supplies.
      Column(horizontalAlignment = Alignment.CenterHorizontally) {
        // The content description is null because the CLOCK IN text below already names the
        // action. The icon is fixed at 32dp.
        Icon(Icons.AutoMirrored.Filled.Login, null, Modifier.size(32.dp))
        Text("CLOCK IN", fontSize = 14.sp, fontWeight = FontWeight.Black)
      }
    }

  /**
   * Matches the clock-in content but uses the Logout icon and the CLOCK OUT text.
   */
  internal val clockOutButtonContent: @Composable RowScope.() -> Unit =
    @Composable {
      Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Icon(Icons.AutoMirrored.Filled.Logout, null, Modifier.size(32.dp))
        Text("CLOCK OUT", fontSize = 14.sp, fontWeight = FontWeight.Black)
      }
    }

  /**
   * YES and NO share the Black weight, so both choices look equally strong.
   */
  internal val yesButtonLabel: @Composable RowScope.() -> Unit =
    @Composable {
      Text("YES", fontWeight = FontWeight.Black)
    }

  internal val noButtonLabel: @Composable RowScope.() -> Unit =
    @Composable {
      Text("NO", fontWeight = FontWeight.Black)
    }

  /**
   * Text in half-transparent white, alpha 0.5, makes CANCEL look weaker than the other labels.
   */
  internal val cancelButtonLabel: @Composable RowScope.() -> Unit =
    @Composable { Text("CANCEL", color = Color.White.copy(0.5f), fontWeight = FontWeight.Bold) }

  internal val createButtonLabel: @Composable RowScope.() -> Unit =
    @Composable { Text("Create") }

  internal val newAccountTabTitle: @Composable () -> Unit =
    @Composable { Text("New Account Tab") }

  /**
   * Has no receiver, so it fits plain content slots such as a text field label.
   */
  internal val customerNameLabel: @Composable () -> Unit =
    @Composable {
      Text(
          "Customer Name"
      )
    }

  /**
   * The tint overrides the icon's default content color with white.
   */
  internal val closeIconContent: @Composable () -> Unit =
    @Composable { Icon(Icons.Default.Close, "Close", tint = Color.White) }

  /**
   * Behaves the same as emptyIconContent and draws nothing.
   */
  internal val emptyContent: @Composable () -> Unit =
    @Composable {}

  internal val retryButtonLabel: @Composable (BoxScope.() -> Unit) =
    @Composable {
      // White bold text at 18sp for the Retry label, placed in a BoxScope slot.
      Text(
        text = "Retry",
        color = Color.White,
        fontSize = 18.sp,
        fontWeight = FontWeight.Bold,
      )
    }
}
