/*
 * Supplies a shared Refund text label whose RowScope receiver fits button content slots.
 */
package com.evrerix.pos.ui.admin

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Suppress("TestFunctionName")
@JvmField val refundButtonLabel: @Composable RowScope.() -> Unit = @Composable {
    Text("Refund")
}
