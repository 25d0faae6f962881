/*
 * Draws the content of a category tile as a column: the category name in large white text, an 8dp
 * gap, then a translucent rounded badge showing the stock count. The badge body builds a
 * TotalStockLabel and calls it straight away, so the number's formatting lives in that class and
 * not here.
 */
package com.evrerix.pos.ui.admin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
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

/** Category tile content: the category name and its remaining stock. */
internal class CategoryCard(
    private val category: Category,
    private val totalStock: Double,
) {
    /**
     * The BoxScope receiver arrives as a plain parameter. The body does not use it.
     */
    @Composable
    operator fun invoke(scope: BoxScope) {
        Column(
            Modifier.padding(8.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // A 22sp line height, just over the 20sp font, keeps long names that wrap compact.
            // TextAlign.Center centres each wrapped line; horizontalAlignment alone would only
            // centre the text block as a whole.
            Text(
                text = category.name,
                color = Color.White,
                fontSize = 20.sp,
                fontWeight = FontWeight.Black,
                textAlign = TextAlign.Center,
                lineHeight = 22.sp
            )
            Spacer(Modifier.height(8.dp))
            // Black at 0.4 alpha darkens whatever colour sits behind the badge, so the white count
            // stays readable.
            Surface(
                shape = RoundedCornerShape(8.dp),
                color = Color.Black.copy(alpha = 0.4f),
                content = { TotalStockLabel(totalStock = totalStock)() }
            )
        }
    }
}
