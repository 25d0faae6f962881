/*
 * Keeps the fixed UI pieces of the work sheet tab as stored composable lambdas. These are the
 * print button content, three period labels, date and person icons, the staff list header, the
 * empty-state message and trailing spacers. Lambdas with a LazyItemScope receiver are meant to be
 * passed as lazy list items. Lambdas with a RowScope receiver fill button content, and the plain
 * ones fill label or icon slots.
 */
package com.evrerix.pos.ui.admin

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CalendarMonth
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Print
import androidx.compose.material.icons.filled.Today
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Shared, capture-free composable lambdas used by the work sheet tab.
internal object ComposableSingletonsWorkSheetTab {
  /**
   * The icon has no contentDescription, so accessibility services read only the PRINT label. The
   * RowScope receiver lays the icon, the 8dp gap and the label out horizontally.
   */
  internal val printButtonContent: @Composable RowScope.() -> Unit = {
    Icon(Icons.Default.Print, contentDescription = null, tint = Color.White)
    Spacer(Modifier.width(8.dp))
    Text("PRINT", color = Color.White, fontWeight = FontWeight.Black)
  }

  /**
   * These three label lambdas set no colour or style, so they take on the text style and content
   * colour of whatever slot hosts them.
   */
  internal val dayLabel: @Composable () -> Unit = {
    Text("DAY")
  }

  internal val weeklyLabel: @Composable () -> Unit = {
    Text("WEEKLY")
  }

  internal val monthLabel: @Composable () -> Unit = {
    Text("MONTH")
  }

  /**
   * This draws nothing. It fills a composable slot without emitting any UI.
   */
  internal val emptyIcon: @Composable () -> Unit = {
  }

  /**
   * Header item for the lazy list. The 12dp spacer separates it from the items that follow.
   */
  internal val staffPerformanceHeader: @Composable LazyItemScope.() -> Unit = {
    Text("STAFF PERFORMANCE", color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.Black)
    Spacer(Modifier.height(12.dp))
  }

  /**
   * The fixed 100dp height gives the empty-state message a visible area even when no other items
   * exist.
   */
  internal val noStaffDataMessage: @Composable LazyItemScope.() -> Unit = {
    Box(Modifier.fillMaxWidth().height(100.dp), contentAlignment = Alignment.Center) {
      // The 0.4 alpha dims the message so it reads as a placeholder rather than data.
      Text("No staff data.", color = Color.White.copy(alpha = 0.4f))
    }
  }

  /**
   * The Box only centres the single icon within whatever space its slot gives it. The null
   * description keeps it decorative.
   */
  internal val personIcon: @Composable () -> Unit = {
    Box(contentAlignment = Alignment.Center) {
      Icon(Icons.Default.Person, contentDescription = null, tint = Color.White)
    }
  }

  /**
   * This 48dp blank item matches the last one in this object. A spacing change must update both.
   */
  internal val bottomSpacer: @Composable LazyItemScope.() -> Unit = {
    Spacer(Modifier.height(48.dp))
  }

  /**
   * Unlike the decorative icons above, these icons carry a contentDescription, so accessibility
   * services announce them.
   */
  internal val pickDateIcon: @Composable () -> Unit = {
    Icon(Icons.Default.CalendarMonth, contentDescription = "Pick Date", tint = Color.White)
  }

  /**
   * Its description "Today" is what screen readers announce, since the icon has no visible text
   * beside it.
   */
  internal val todayIcon: @Composable () -> Unit = {
    Icon(Icons.Default.Today, contentDescription = "Today", tint = Color.White)
  }

  /**
   * This renders the same 48dp gap as bottomSpacer but is a separate object, so passing one never
   * changes where the other appears.
   */
  internal val otherBottomSpacer: @Composable LazyItemScope.() -> Unit = {
    Spacer(Modifier.height(48.dp))
  }
}
