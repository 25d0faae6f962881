/*
 * Renders one order-summary entry chosen by its position in the held list. The entry sits in a
 * bordered, clickable, dark-tinted GlassPanel, and OrderSummaryItemBody draws its inner layout
 * using the view model.
 */
package com.evrerix.pos.ui.components

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.evrerix.pos.data.OrderItem
import com.evrerix.pos.ui.POSViewModel

// Content of one row in the order summary list: a bordered, clickable glass panel per order item.
class OrderSummaryItemContent(
    private val items: List<OrderItem>,
    private val themeColors: BubbleGlassColors,
    private val onItemClick: (OrderItem) -> Unit,
    private val viewModel: POSViewModel,
) {
    /**
     * As an operator invoke, an instance is called like a composable function with a list index,
     * so content(2) draws the third item.
     */
    @Composable
    operator fun invoke(index: Int) {
        // get throws IndexOutOfBoundsException for an index outside 0 until items.size, so the
        // index must come from this same list.
        val item: OrderItem = items.get(index)
        val modifier: Modifier =
            Modifier
                .fillMaxWidth()
                .padding(horizontal = 0.dp, vertical = 3.dp)
                .border(
                    1.dp,
                    themeColors.accent.copy(alpha = 0.4f),
                    RoundedCornerShape(10.dp)
                )
        // The click lambda captures the item read above, so onItemClick receives exactly that
        // OrderItem.
        GlassPanel(
            modifier = modifier.clickable { onItemClick(item) },
            tintColor = (Color.Black),
            tintAlpha = (0.4f),
            shape = (10.0f.dp),
        ) {
            OrderSummaryItemBody(item, viewModel)
        }
    }
}
