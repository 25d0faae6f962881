/*
 * Holds one shared composable lambda that shows the text "Close" inside a row-scoped slot.
 */
package com.evrerix.pos.ui.dialogs

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object ComposableSingletonsChangelogDialog {
    val closeLabel: @Composable (RowScope.() -> Unit) = {
        Text("Close")
    }
}
