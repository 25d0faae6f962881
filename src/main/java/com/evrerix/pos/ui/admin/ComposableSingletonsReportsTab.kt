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
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Shared composable lambdas used by the reports tab buttons.
object `ComposableSingletons$ReportsTabKt` {
  /**
   * Each lambda is built once with a fixed key and `false` for tracking, so every use shares one
   * instance. Keep each key unique to its lambda.
   */
  internal val `lambda$1789920028`: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
      1789920028, false) { `$this$GlassButton`: RowScope, `$composer`: Composer, `$changed`: Int ->
    if (`$composer`.shouldExecute((`$changed` and 17) != 16, `$changed` and 1)) {
      // `contentDescription` is null because the Text next to the icon already labels the button.
      Icon(imageVector = Icons.Default.History, contentDescription = null, tint = Color.White)
      // Every icon button here puts the same 8.dp gap between the icon and its label.
      Spacer(Modifier.width(8.dp))
      Text(text = "Z-HISTORY", color = Color.White, fontSize = 14.sp)
    } else {
      `$composer`.skipToGroupEnd()
    }
  } as Function3<RowScope, Composer, Int, Unit>

  /**
   * The two "Back" lambdas are separate instances with different keys, so editing one leaves the
   * other unchanged.
   */
  internal val `lambda$_225752720`: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
      -225752720, false) { `$this$Button`: RowScope, `$composer`: Composer, `$changed`: Int ->
    if (`$composer`.shouldExecute((`$changed` and 17) != 16, `$changed` and 1)) {
      Text("Back")
    } else {
      `$composer`.skipToGroupEnd()
    }
  } as Function3<RowScope, Composer, Int, Unit>

  internal val `lambda$_9516566`: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(-9516566,
      false) { `$this$TextButton`: RowScope, `$composer`: Composer, `$changed`: Int ->
    if (`$composer`.shouldExecute((`$changed` and 17) != 16, `$changed` and 1)) {
      Text(text = "Refund", color = Color.Red, fontWeight = FontWeight.Black)
    } else {
      `$composer`.skipToGroupEnd()
    }
  } as Function3<RowScope, Composer, Int, Unit>

  internal val `lambda$_235737625`: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
      -235737625, false) { `$this$Button`: RowScope, `$composer`: Composer, `$changed`: Int ->
    if (`$composer`.shouldExecute((`$changed` and 17) != 16, `$changed` and 1)) {
      Text("Back")
    } else {
      `$composer`.skipToGroupEnd()
    }
  } as Function3<RowScope, Composer, Int, Unit>

  internal val `lambda$_206649677`: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
      -206649677, false) { `$this$GlassButton`: RowScope, `$composer`: Composer, `$changed`: Int ->
    if (`$composer`.shouldExecute((`$changed` and 17) != 16, `$changed` and 1)) {
      Icon(imageVector = Icons.Default.Print, contentDescription = null, tint = Color.White)
      Spacer(Modifier.width(8.dp))
      Text(text = "Z-REPORT", fontSize = 14.sp)
    } else {
      `$composer`.skipToGroupEnd()
    }
  } as Function3<RowScope, Composer, Int, Unit>

  internal val `lambda$572074972`: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
      572074972, false) { `$this$GlassButton`: RowScope, `$composer`: Composer, `$changed`: Int ->
    if (`$composer`.shouldExecute((`$changed` and 17) != 16, `$changed` and 1)) {
      Icon(imageVector = Icons.Default.Print, contentDescription = null, tint = Color.White)
      Spacer(Modifier.width(8.dp))
      Text(text = "X-REPORT", fontSize = 14.sp)
    } else {
      `$composer`.skipToGroupEnd()
    }
  } as Function3<RowScope, Composer, Int, Unit>

  internal val `lambda$_574819835`: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
      -574819835, false) { `$this$GlassButton`: RowScope, `$composer`: Composer, `$changed`: Int ->
    if (`$composer`.shouldExecute((`$changed` and 17) != 16, `$changed` and 1)) {
      Icon(imageVector = Icons.AutoMirrored.Filled.List, contentDescription = null, tint =
          Color.White)
      Spacer(Modifier.width(8.dp))
      Text(text = "SALES LOG", color = Color.White, fontSize = 14.sp)
    } else {
      `$composer`.skipToGroupEnd()
    }
  } as Function3<RowScope, Composer, Int, Unit>

  /**
   * This is the only lambda without a `RowScope` receiver, so its skip check masks with 3 and
   * compares against 2 instead of 17 and 16.
   */
  internal val `lambda$_1370152689`: Function2<Composer, Int, Unit> = composableLambdaInstance(-1370152689,
      false) { `$composer`: Composer, `$changed`: Int ->
    if (`$composer`.shouldExecute((`$changed` and 3) != 2, `$changed` and 1)) {
      // This icon has no text beside it, so it carries its own "Print" description.
      Icon(imageVector = Icons.Default.Print, contentDescription = "Print", tint = Color.White)
    } else {
      `$composer`.skipToGroupEnd()
    }
  } as Function2<Composer, Int, Unit>
}
