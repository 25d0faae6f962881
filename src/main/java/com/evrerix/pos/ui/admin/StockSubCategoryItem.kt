/*
 * Draws one pill-shaped sub-category chip and shares two states with the rest of the screen.
 * selectedCategoryId sets its colour: the parent category's colour at 60% alpha.
 * selectedSubCategory decides whether the chip is highlighted, and the chip's click action holds
 * that state.
 */
package com.evrerix.pos.ui.admin

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.evrerix.pos.ui.components.GlossyBox
import com.evrerix.pos.ui.getCategoryColor

/**
 * Item lambda generator for the Sub-Category Grid.
 */
class StockSubCategoryItem(
    private val items: List<String>,
    private val selectedCategoryId: MutableState<String?>,
    private val selectedSubCategory: MutableState<String?>
) {

    @Composable
    operator fun invoke(scope: LazyGridItemScope, index: Int) {
        val subCat = items[index]
        // Reading the states' values during composition makes this item recompose when either
        // selection changes.
        val catId = selectedCategoryId.value
        
        // Precondition: a category must already be selected, since a null selectedCategoryId
        // throws here.
        val baseColor = getCategoryColor(catId!!)
        // Matching is by string equality, so two equal names in items would both show as selected.
        val isSelected = selectedSubCategory.value == subCat
        
        val subColor = baseColor.copy(alpha = 0.6f)
        
        // A selected chip gets a 3 dp yellow border with the same 30 dp rounding as the box, so
        // the outline follows the pill.
        GlossyBox(
            backgroundColor = subColor,
            modifier = Modifier
                 .fillMaxWidth()
                 .height(60.dp)
                 .then(if (isSelected) Modifier.border(3.dp, Color(0xFFFFCC00), RoundedCornerShape(30.dp)) else Modifier),
            cornerRadius = 30.dp,
            onClick = remember(subCat) { SelectSubCategoryAction(subCat, selectedSubCategory) }
        ) {
            // The label object is built, then invoked with the box's content receiver.
            SubCategoryLabel(subCat)(this)
        }
    }
}
