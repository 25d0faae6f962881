/*
 * Draws a scrolling column of category buttons inside a glass panel and marks the one whose id
 * matches `selectedCategory`. Taps go to `onCategorySelected`. In rearrange mode each row also
 * gets up and down arrows that send index pairs to `onMoveCategory`. Nothing is reordered here, so
 * the caller must apply the move and pass back the new list. Each button's color comes from
 * `getCategoryColor`, which is given both the category id and its current position.
 */
package com.evrerix.pos.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.border
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.evrerix.pos.data.Category
import com.evrerix.pos.ui.getCategoryColor

/**
 * `onMoveCategory` defaults to a no-op, so the arrows do nothing unless a caller supplies it.
 */
@Composable
fun CategorySidebar(
    categories: List<Category>,
    selectedCategory: Category,
    onCategorySelected: (Category) -> Unit,
    isRearrangeMode: Boolean = false,
    onMoveCategory: (Int, Int) -> Unit = { _, _ -> }, // fromIndex, toIndex
    modifier: Modifier
) {
    GlassPanel(
        modifier = modifier.fillMaxHeight(),
        borderAlpha = 0.25f,
        shape = GlassTokens.cornerLarge
    ) {
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(8.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp)
        ) {
            itemsIndexed(categories) { index, category ->
                val color = getCategoryColor(category.id, index)
                // Selection is matched by id, not object equality. If `selectedCategory` has an id
                // missing from the list, no row is highlighted.
                val selected = category.id == selectedCategory.id

                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The arrow column only exists in rearrange mode, so switching modes narrows
                    // the category button beside it.
                    if (isRearrangeMode) {
                        Column {
                            // The up arrow asks for a swap with the row above. Row 2 sends (2, 1),
                            // while row 0 is blocked by the guard and sends nothing.
                            IconButton(
                                onClick = { if (index > 0) onMoveCategory(index, index - 1) },
                                modifier = Modifier.size(32.dp)
                            ) {
                                Icon(
                                    Icons.Default.KeyboardArrowUp,
                                    null,
                                    modifier = Modifier.size(28.dp),
                                    tint = Color.White
                                )
                            }
                            // The down arrow stops at the last row. With 5 categories, row 4 sends
                            // nothing, and row 3 sends (3, 4).
                            IconButton(
                                onClick = { if (index < categories.size - 1) onMoveCategory(index, index + 1) },
                                modifier = Modifier.size(32.dp)
                            ) {
                                Icon(
                                    Icons.Default.KeyboardArrowDown,
                                    null,
                                    modifier = Modifier.size(28.dp),
                                    tint = Color.White
                                )
                            }
                        }
                    }

                    // `weight(1f)` gives the button whatever width the arrow column leaves. The
                    // yellow border is added only when selected and uses the same 32dp radius as
                    // `GlossyBox`, so the outline follows the button's rounded corners.
                    val baseModifier = Modifier
                        .weight(1f)
                        .height(65.dp)
                        .then(
                            if (selected) Modifier.border(
                                3.dp,
                                Color(0xFFFFCC00),
                                RoundedCornerShape(32.dp)
                            ) else Modifier
                        )

                    // Unselected categories keep their color but at 30% alpha, so the selected one
                    // stands out at full strength.
                    GlossyBox(
                        color = if (selected) color else color.copy(alpha = 0.3f),
                        modifier = baseModifier,
                        cornerRadius = 32.dp,
                        onClick = { onCategorySelected(category) }
                    ) {
                        // Names are shown uppercase on a single line. The text uses the same
                        // yellow as the border when selected, otherwise white.
                        Text(
                            category.name.uppercase(),
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(horizontal = 12.dp),
                            color = if (selected) Color(0xFFFFCC00) else Color.White,
                            fontSize = 15.sp,
                            fontWeight = FontWeight.Black,
                            textAlign = TextAlign.Center,
                            maxLines = 1
                        )
                    }
                }
            }
        }
    }
}
