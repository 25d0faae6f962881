/*
 * Holds two shared arrow icons, up and down, as composable lambdas. Each is created once with the
 * object and reused instead of being rebuilt on every composition.
 */
package com.evrerix.pos.ui.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDownward
import androidx.compose.material.icons.filled.ArrowUpward
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.graphics.Color

internal object ComposableSingletonsCategorySidebar {

    /**
     * Both arrows use half-transparent white and a null content description, so screen readers
     * skip them and any spoken label must come from surrounding content.
     */
    val arrowUpIcon = composableLambdaInstance(
        -742676017, false,
        @Composable {
            Icon(
                imageVector = Icons.Default.ArrowUpward,
                contentDescription = null,
                tint = Color.White.copy(alpha = 0.5f)
            )
        }
    ) as @Composable () -> Unit

    val arrowDownIcon = composableLambdaInstance(
        663073272, false,
        @Composable {
            Icon(
                imageVector = Icons.Default.ArrowDownward,
                contentDescription = null,
                tint = Color.White.copy(alpha = 0.5f)
            )
        }
    ) as @Composable () -> Unit
}
