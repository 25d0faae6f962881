/*
 * Draws one row of the wastage list while a name search is active. It looks up the product at the
 * given index and shows its name with its category id and subcategory. A click stores that product
 * in the shared selection state, which moves WastageDialog on to quantity entry.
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
 * Same row as WastageCategoryItemContent, with the search headline and supporting text; index must
 * be within items.
 */
class WastageSearchItemContent(
    private val items: List<Product>,
    private val selectedProduct: MutableState<Product?>
) {

    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Throws if index is outside items; the LazyColumn's count comes from the same list this
        // renderer was built with.
        val product = items[index]

        // Rebuilt only when the product at this index changes, so recompositions reuse one action.
        val onClick = remember(product) {
            ProductSelectAction(product, selectedProduct)
        }

        ListItem(
            headlineContent = { WastageSearchProductHeadline(product) },
            modifier = Modifier.clickable(onClick = onClick),
            supportingContent = { WastageSearchProductSupporting(product) }
        )
        HorizontalDivider()
    }
}
