/*
 * Renders one order line as a row: the uppercased product name, red when the item has a voided
 * reason, with its modifiers below, then a "-" button, the quantity and a close button, each
 * button passing the item to the view model. OrderSummaryItemBody is the public entry point. It
 * builds a private OrderItemRowContent holding the item and view model and calls its Content
 * inside the caller's BoxScope, with the minimum interactive size set to zero.
 */
package com.evrerix.pos.ui.components

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LocalMinimumInteractiveComponentSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.evrerix.pos.data.OrderItem
import com.evrerix.pos.ui.POSViewModel

/**
 * Holds the item and view model so Content can read them without parameters; a new instance is
 * built on each OrderSummaryItemBody call.
 */
private class OrderItemRowContent(
    private val item: OrderItem,
    private val viewModel: POSViewModel,
) {
    @Composable
    fun BoxScope.Content() =
        Row(modifier = Modifier.padding(horizontal = 10.dp, vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
            // Weight 1f gives the text column all the width the controls leave, which keeps the
            // buttons at the right edge.
            Column(modifier = Modifier.weight(1f)) {
                // Any non-null voidedReason turns the name red, whatever its text; otherwise the
                // name is white.
                Text(
                    text = item.product.name.uppercase(),
                    color = if (item.voidedReason != null) Color.Red else Color.White,
                    fontWeight = FontWeight.Black,
                    fontSize = 15.sp,
                )

                // Modifiers are joined with ", ", so two modifiers A and B show as "A, B"; an
                // empty list adds no line at all.
                if (item.modifiers.isNotEmpty()) {
                    Text(
                        text = item.modifiers.joinToString(", "),
                        color = Color.White.copy(alpha = 0.7f),
                        fontSize = 10.sp,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }

            Row(verticalAlignment = Alignment.CenterVertically) {
                IconButton(
                    onClick = { viewModel.removeProductFromOrder(item) },
                    modifier = Modifier.size(28.dp).glassEffect(alpha = 0.2f, radius = 6.dp),
                ) {
                    Text("-")
                }

                // Prefixes the quantity with x, so a quantity of 3 shows as "x3".
                Text(
                    text = "x${item.quantity}",
                    color = Color.White,
                    fontWeight = FontWeight.Black,
                    fontSize = 18.sp,
                    modifier = Modifier.padding(horizontal = 10.dp),
                )

                Spacer(Modifier.width(4.dp))

                IconButton(
                    onClick = { viewModel.removeItemFromOrderCompletely(item) },
                    modifier = Modifier.size(28.dp).glassEffect(alpha = 0.25f, radius = 6.dp),
                ) {
                    Icon(Icons.Default.Close, "Eliminar bloque", modifier = Modifier.size(14.dp), tint = Color.White)
                }
            }
        }
}

/**
 * Material3 IconButton otherwise enforces a minimum touch size; providing 0.dp lets the 28.dp
 * buttons keep their stated size.
 */
@Composable
fun BoxScope.OrderSummaryItemBody(item: OrderItem, viewModel: POSViewModel) =
    CompositionLocalProvider(LocalMinimumInteractiveComponentSize provides 0.dp) { with(OrderItemRowContent(item, viewModel)) { Content() } }
