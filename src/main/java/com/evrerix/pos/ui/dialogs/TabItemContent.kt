/*
 * Draws one entry of a tab list for a given index: a tinted glossy box holding a table icon and
 * the tab's name in upper case. The lambda passed to GlossyBox calls onAddToTab with that tab's
 * id.
 */
package com.evrerix.pos.ui.dialogs

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.TableBar
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.evrerix.pos.ui.components.BubbleGlassColors
import com.evrerix.pos.ui.components.GlossyBox

import java.util.Locale

/**
 * Each pair in items is a tab id and its display name, and index must lie within items.
 */
class TabItemContent(private val items: List<Pair<Int, String>>, private val themeColors: BubbleGlassColors, private val onAddToTab: (Int) -> Unit) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The first part of the pair is only handed to onAddToTab, and the second is only shown as
        // text.
        val (tabId, tabName) = this.items[index]
        // The box uses the accent colour at 20% alpha. Its fixed 65dp height plus 4dp of padding
        // above and below gives each entry 73dp of vertical space.
        GlossyBox(themeColors.accent.copy(alpha = 0.2f), Modifier.fillMaxWidth().padding(vertical = 4.dp).height(65.dp), 16.dp, {
            this.onAddToTab(
                tabId
            )
        }) {
            Row(Modifier.padding(horizontal = 16.dp), verticalAlignment = Alignment.CenterVertically) {
                Icon(Icons.Default.TableBar, null, Modifier.size(28.dp), Color.White)
                Spacer(Modifier.width(16.dp))
                // Locale.ROOT keeps upper-casing the same on every device locale, so "bar 1"
                // always becomes "BAR 1".
                Text(
                    tabName.uppercase(Locale.ROOT),
                    color = Color.White,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Black
                )
            }
        }
    }
}
