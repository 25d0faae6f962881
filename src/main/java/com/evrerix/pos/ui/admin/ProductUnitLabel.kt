/*
 * Shows the short label for a product's add-stock button. The label is chosen by the same
 * category-then-unit test that caseSizeForProduct uses.
 */
package com.evrerix.pos.ui.admin

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.evrerix.pos.data.Product

private class ProductUnitLabel(
    private val product: Product,
) {
    @Composable
    operator fun invoke(scope: RowScope) {
        Text(
            text = when {
                product.categoryId.lowercase() == "spirits" -> "+1 BOTTLE"
                product.unit.lowercase().contains("pint") -> "+1 BARREL"
                else -> "+CASE"
            },
            fontSize = 10.sp,
            fontWeight = FontWeight.Black
        )
    }
}
