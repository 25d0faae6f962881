/*
 * Keeps the login screen's fixed text slots as composable lambdas that are created once with the
 * object and shared across recompositions. The first two take no receiver. The last three are
 * typed as RowScope extensions, the shape that Material 3 button content slots take.
 */
package com.evrerix.pos.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

internal object ComposableSingletonsLoginScreen {

    val systemRecoveryTitle = composableLambdaInstance(
        -544905795, false,
        @Composable {
            Text("System Recovery")
        }
    ) as @Composable () -> Unit

    val recoveryKeyLabel = composableLambdaInstance(
        -569706356, false,
        @Composable {
            Text("Recovery Key")
        }
    ) as @Composable () -> Unit

    /**
     * Only this label sets its own colour, size and weight. The other texts fall back to whatever
     * style the surrounding theme or container supplies.
     */
    val forgotPinLabel = composableLambdaInstance(
        29582530, false,
        @Composable { scope: RowScope ->
            Text("FORGOT PIN? SYSTEM RECOVERY", color = Color.White.copy(alpha = 0.4f), fontSize = 11.sp, fontWeight = FontWeight.Bold)
        }
    ) as @Composable RowScope.() -> Unit

    val resetAdminLabel = composableLambdaInstance(
        137991761, false,
        @Composable { scope: RowScope ->
            Text("RESET ADMIN")
        }
    ) as @Composable RowScope.() -> Unit

    val cancelLabel = composableLambdaInstance(
        2118648162, false,
        @Composable { scope: RowScope ->
            Text("CANCEL")
        }
    ) as @Composable RowScope.() -> Unit
}
