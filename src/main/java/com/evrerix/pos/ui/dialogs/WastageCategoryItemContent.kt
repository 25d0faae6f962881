/*
 * Draws one row of the wastage product list while browsing by category. It looks up the product at
 * the given index and shows its name with its unit and UK-formatted price. A click stores that
 * product in the shared selection state, which WastageDialog reads to move to its quantity step.
 */
package com.evrerix.pos.ui.dialogs

import androidx.compose.foundation.clickable
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.ListItem
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.evrerix.pos.data.Product

/**
 * Renders one row of the wastage list; clicking the row selects that product. The index must be
 * within items.
 */
class WastageCategoryItemContent(
    private val items: List<Product>,
    private val selectedProduct: MutableState<Product?>
) {

    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Throws if index is outside items; WastageDialog takes its item count from the same list
        // it builds this renderer with.
        val product = items[index]

        // Keyed on the product, so the click action is rebuilt only when this index shows a
        // different product.
        val onClick = remember(product) {
            ProductSelectAction(product, selectedProduct)
        }

        ListItem(
            headlineContent = { WastageProductHeadline(product) },
            modifier = Modifier.clickable(onClick = onClick),
            supportingContent = { WastageProductSupporting(product) }
        )
        HorizontalDivider()
    }
}
