/*
 * Renders a horizontal strip of pill-shaped tabs for picking a subcategory, with an optional
 * leading ALL tab that stands for the null selection. The caller owns the selection: the
 * composable only compares selectedSubCategory against each tab and reports taps through
 * onSubCategorySelected, passing null for ALL and the raw string otherwise. Up to five tabs share
 * the width in a fixed Row, and more tabs switch to a scrolling LazyRow with minimum widths. The
 * selected tab gets the full category color, a border and highlighted text, while the others use
 * the color at 30% alpha.
 */
package com.evrerix.pos.ui.components

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.foundation.layout.Row
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun SubCategoryTabs(
    subCategories: List<String>,
    selectedSubCategory: String?,
    onSubCategorySelected: (String?) -> Unit,
    categoryColor: Color,
    showAllTab: Boolean = true
) {
    // The ALL tab counts toward the total so the layout choice matches what is drawn: four
    // subcategories plus ALL give 5 and stay in the fixed row, while five plus ALL give 6 and
    // scroll.
    val totalTabs = subCategories.size + if (showAllTab) 1 else 0

    if (totalTabs <= 5) {
        // Few tabs: they share the row width equally
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 8.dp, vertical = 4.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // ALL is selected exactly when selectedSubCategory is null, so with showAllTab false a
            // null selection leaves no tab highlighted.
            if (showAllTab) {
                val isSelected = selectedSubCategory == null
                // weight(1f) on every tab splits the row width equally after the 8 dp gaps. An
                // empty subCategories list with ALL shown yields a single full-width ALL tab.
                GlossyBox(
                    background = if (isSelected) categoryColor else categoryColor.copy(alpha = 0.3f),
                    modifier = Modifier
                        .weight(1f)
                        .height(50.dp)
                        .then(if (isSelected) Modifier.border(3.dp, Color(0xFFFFCC00), RoundedCornerShape(25.dp)) else Modifier),
                    cornerRadius = 25.dp,
                    onClick = { onSubCategorySelected(null) }
                ) {
                    Text(
                        text = "ALL",
                        color = if (isSelected) Color(0xFFFFCC00) else Color.White,
                        fontSize = if (totalTabs >= 5) 12.sp else 14.sp,
                        fontWeight = FontWeight.Black,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        softWrap = false
                    )
                }
            }

            subCategories.forEach { sub ->
                val isSelected = selectedSubCategory == sub
                // Length is measured on the original string, before uppercasing. For example,
                // "BEVERAGES" (9 chars) gets 11 sp and "COFFEES" (7 chars) gets 12 sp. "TEAS" gets
                // 14 sp with four or fewer tabs but 12 sp when there are five.
                val labelSize = when {
                    sub.length > 8 -> 11.sp
                    sub.length > 6 -> 12.sp
                    totalTabs < 5 -> 14.sp
                    else -> 12.sp
                }
                GlossyBox(
                    background = if (isSelected) categoryColor else categoryColor.copy(alpha = 0.3f),
                    modifier = Modifier
                        .weight(1f)
                        .height(50.dp)
                        .then(if (isSelected) Modifier.border(3.dp, Color(0xFFFFCC00), RoundedCornerShape(25.dp)) else Modifier),
                    cornerRadius = 25.dp,
                    onClick = { onSubCategorySelected(sub) }
                ) {
                    // Single-line, non-wrapping text with an ellipsis keeps every tab at the fixed
                    // 50 dp height. Labels too long for the equal share are cut off rather than
                    // making the tab grow.
                    Text(
                        text = sub.uppercase(),
                        color = if (isSelected) Color(0xFFFFCC00) else Color.White,
                        fontSize = labelSize,
                        fontWeight = FontWeight.Black,
                        textAlign = TextAlign.Center,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        softWrap = false,
                        modifier = Modifier.padding(horizontal = 4.dp)
                    )
                }
            }
        }
    } else {
        // LazyRow for scrolling when there are many chips
        LazyRow(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 4.dp),
            contentPadding = PaddingValues(horizontal = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // In the scrolling layout tabs size to their content but never below a minimum width.
            // The ALL label uses a fixed 13 sp regardless of tab count.
            if (showAllTab) {
                item {
                    val isSelected = selectedSubCategory == null
                    GlossyBox(
                        background = if (isSelected) categoryColor else categoryColor.copy(alpha = 0.3f),
                        modifier = Modifier
                            .widthIn(min = 80.dp)
                            .height(50.dp)
                            .then(if (isSelected) Modifier.border(3.dp, Color(0xFFFFCC00), RoundedCornerShape(25.dp)) else Modifier),
                        cornerRadius = 25.dp,
                        onClick = { onSubCategorySelected(null) }
                    ) {
                        Text(
                            text = "ALL",
                            color = if (isSelected) Color(0xFFFFCC00) else Color.White,
                            fontSize = 13.sp,
                            fontWeight = FontWeight.Black,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                            softWrap = false,
                            modifier = Modifier.padding(horizontal = 16.dp)
                        )
                    }
                }
            }

            // Here only long names shrink: more than 8 characters gives 11 sp and anything else 13
            // sp. These tabs have an 85 dp minimum width against 80 dp for ALL.
            items(subCategories) { sub ->
                val isSelected = selectedSubCategory == sub
                val fontSize = if (sub.length > 8) 11.sp else 13.sp
                GlossyBox(
                    background = if (isSelected) categoryColor else categoryColor.copy(alpha = 0.3f),
                    modifier = Modifier
                        .widthIn(min = 85.dp)
                        .height(50.dp)
                        .then(if (isSelected) Modifier.border(3.dp, Color(0xFFFFCC00), RoundedCornerShape(25.dp)) else Modifier),
                    cornerRadius = 25.dp,
                    onClick = { onSubCategorySelected(sub) }
                ) {
                    Text(
                        text = sub.uppercase(),
                        color = if (isSelected) Color(0xFFFFCC00) else Color.White,
                        fontSize = fontSize,
                        fontWeight = FontWeight.Black,
                        textAlign = TextAlign.Center,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        softWrap = false,
                        modifier = Modifier.padding(horizontal = 14.dp)
                    )
                }
            }
        }
    }
}
