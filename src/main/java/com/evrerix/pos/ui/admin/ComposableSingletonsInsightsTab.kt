/*
 * Supplies shared composable lambdas for the insights tab: two white icons for picking today or a
 * specific date, two plain text labels for switching between a day and a month view, and a list
 * item that adds space after the last entry. Each value is created once at top level and reused by
 * whatever slot receives it.
 */
package com.evrerix.pos.ui.admin

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CalendarMonth
import androidx.compose.material.icons.filled.Today
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

@Suppress("TestFunctionName")
@JvmField val insightsTodayIcon: @Composable () -> Unit = @Composable {
    Icon(Icons.Default.Today, "Today", tint = Color.White)
}

@Suppress("TestFunctionName")
@JvmField val insightsSelectDateIcon: @Composable () -> Unit = @Composable {
    Icon(Icons.Default.CalendarMonth, "Select Date", tint = Color.White)
}

/**
 * The plain Text takes its styling from the surrounding theme and content colour, since none is
 * set here.
 */
@Suppress("TestFunctionName")
@JvmField val insightsDayLabel: @Composable () -> Unit = @Composable {
    Text("DAY")
}

@Suppress("TestFunctionName")
@JvmField val insightsMonthLabel: @Composable () -> Unit = @Composable {
    Text("MONTH")
}

// Bottom padding item at the end of the insights list
@Suppress("TestFunctionName")
@JvmField val insightsListBottomSpacer: @Composable LazyItemScope.() -> Unit = @Composable {
    Spacer(Modifier.height(48.dp))
}
