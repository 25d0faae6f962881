/*
 * Supplies the order summary's fixed icons and button labels as composable lambdas stored on one
 * object, so each is built once and shared. Some are plain RowScope extension lambdas and others
 * come from composableLambdaInstance cast to the function type. The top-level functions at the end
 * wrap them as named composables.
 */
package com.evrerix.pos.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ReceiptLong
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.DeleteSweep
import androidx.compose.material.icons.filled.LocalOffer
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal object ComposableSingletonsOrderSummary {

    /**
     * Declared as a plain lambda rather than through composableLambdaInstance. Setting maxLines =
     * 1 keeps the label on one line even inside a narrow button.
     */
    val clearLabel: @Composable RowScope.() -> Unit = {
        Text("CLEAR", color = Color.White, fontSize = 11.sp, fontWeight = FontWeight.Black, textAlign = TextAlign.Center, maxLines = 1)
    }

    /**
     * The integer is the key the Compose runtime uses for this lambda's group, and false marks it
     * as untracked. Every lambda in this object has a distinct key.
     */
    val minusIcon = composableLambdaInstance(
        1247431349, false,
        @Composable {
            Icon(
                imageVector = Icons.Default.Remove,
                contentDescription = null,
                modifier = Modifier.size(16.dp),
                tint = Color.White
            )
        }
    ) as @Composable () -> Unit

    /**
     * Unlike the minus icon, this icon has a content description, so accessibility services
     * announce it as Discount. Its tint is a fixed ARGB colour.
     */
    val discountIcon = composableLambdaInstance(
        57127209, false,
        @Composable {
            Icon(
                imageVector = Icons.Default.LocalOffer,
                contentDescription = "Discount",
                modifier = Modifier.size(16.dp),
                tint = Color(0xFFFFCC00)
            )
        }
    ) as @Composable () -> Unit

    /**
     * At 18 dp this icon is larger than the 16 dp minus and discount icons. It and the close-tab
     * icon both use red, at alpha 0.9 here and 0.8 there.
     */
    val voidIcon = composableLambdaInstance(
        912835038, false,
        @Composable {
            Icon(
                imageVector = Icons.Default.Close,
                contentDescription = null,
                modifier = Modifier.size(18.dp),
                tint = Color.Red.copy(alpha = 0.9f)
            )
        }
    ) as @Composable () -> Unit

    val reprintIcon = composableLambdaInstance(
        91487123, false,
        @Composable {
            Icon(
                imageVector = Icons.AutoMirrored.Filled.ReceiptLong,
                contentDescription = "Reprint",
                tint = Color.White.copy(alpha = 0.7f)
            )
        }
    ) as @Composable () -> Unit

    val closeTabIcon = composableLambdaInstance(
        -976617444, false,
        @Composable {
            Icon(
                imageVector = Icons.Default.DeleteSweep,
                contentDescription = "Close Tab",
                tint = Color.Red.copy(alpha = 0.8f)
            )
        }
    ) as @Composable () -> Unit

    val parkTransactionLabel: @Composable RowScope.() -> Unit = {
        Text("PARK TRANSACTION", color = Color.Black, fontSize = 16.sp, fontWeight = FontWeight.Black)
    }

    /**
     * Splits the label over two stacked Texts. Line height equals font size (10 sp) so the two
     * lines sit tightly together.
     */
    val openDrawerLabel: @Composable RowScope.() -> Unit = {
        Column(verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
            Text("OPEN", color = Color.Black, fontSize = 10.sp, fontWeight = FontWeight.Black, lineHeight = 10.sp)
            Text("DRAW", color = Color.Black, fontSize = 10.sp, fontWeight = FontWeight.Black, lineHeight = 10.sp)
        }
    }

    /**
     * The largest label, at 24 sp with 4 dp of horizontal padding. Setting maxLines = 1 stops it
     * from wrapping.
     */
    val payLabel: @Composable RowScope.() -> Unit = {
        Text("PAY", modifier = Modifier.padding(horizontal = 4.dp), color = Color.White, fontSize = 24.sp, fontWeight = FontWeight.Black, maxLines = 1)
    }

    /**
     * Unlike the other labels, this one has no receiver, so it fits a plain composable slot. The
     * Box centres the padded text.
     */
    val addTabLabel = composableLambdaInstance(
        -1764368741, false,
        @Composable {
            Box(modifier = Modifier.padding(horizontal = 12.dp), contentAlignment = Alignment.Center) {
                Text("ADD TAB", color = Color.White, fontSize = 12.sp, fontWeight = FontWeight.Black)
            }
        }
    ) as @Composable () -> Unit
}

/**
 * Each wrapper passes its own RowScope receiver as the lambda's first argument, which is how a
 * receiver lambda is called from outside. The names differ from the fields: ParkTabLabel calls
 * parkTransactionLabel and CheckoutLabel calls payLabel.
 */
@Composable internal fun RowScope.ClearLabel() = ComposableSingletonsOrderSummary.clearLabel(this)
@Composable internal fun RowScope.ParkTabLabel() = ComposableSingletonsOrderSummary.parkTransactionLabel(this)
@Composable internal fun RowScope.DrawerLabel() = ComposableSingletonsOrderSummary.openDrawerLabel(this)
@Composable internal fun RowScope.CheckoutLabel() = ComposableSingletonsOrderSummary.payLabel(this)
/**
 * These wrappers take no receiver and only invoke the shared no-argument lambdas.
 */
@Composable internal fun VoidIcon() = ComposableSingletonsOrderSummary.voidIcon()
@Composable internal fun DiscountIcon() = ComposableSingletonsOrderSummary.discountIcon()
@Composable internal fun ReprintIcon() = ComposableSingletonsOrderSummary.reprintIcon()
@Composable internal fun CloseTabIcon() = ComposableSingletonsOrderSummary.closeTabIcon()
@Composable internal fun AddTabLabel() = ComposableSingletonsOrderSummary.addTabLabel()
