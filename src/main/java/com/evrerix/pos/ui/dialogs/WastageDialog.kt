/*
 * Runs a two-step wastage log: first the user finds a product through a category chip or a name
 * search, then enters a quantity and a reason and confirms. The step shown depends only on
 * selectedProduct, which the row renderers set on click and CHANGE PRODUCT clears. The filtered
 * list is recomputed only when products, category or search change, and both row renderers are
 * rebuilt with it. Confirm passes the product, the parsed quantity and the trimmed reason to
 * onWaste.
 */
package com.evrerix.pos.ui.dialogs

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.evrerix.pos.data.Category
import com.evrerix.pos.data.Product
import com.evrerix.pos.ui.components.LocalBubbleGlassColors
import java.util.Locale

private val wastageReasons = listOf("Spillage", "Breakage", "Out of Date", "Line Cleaning")

@Composable
fun WastageDialog(categories: List<Category>, products: List<Product>, onClose: () -> Unit, onWaste: (Product, Double, String) -> Unit) {
    var category by remember { mutableStateOf<Category?>(null) }
    var search by remember { mutableStateOf("") }
    // A MutableState holder rather than a delegated var, so the same object can be handed to the
    // row renderers, whose clicks write into it.
    val selectedProduct = remember { mutableStateOf<Product?>(null) }
    var qtyText by remember { mutableStateOf("1") }
    var reason by remember { mutableStateOf("") }
    val accent = LocalBubbleGlassColors.current.accent
    val chipColors = FilterChipDefaults.filterChipColors(labelColor = Color.White, selectedContainerColor = accent, selectedLabelColor = Color.White)
    val product = selectedProduct.value
    // Null for text that does not parse, such as "" or ".", which keeps confirm disabled.
    val qty = qtyText.toDoubleOrNull()

    GlassDialog("LOG WASTAGE", onClose, width = 720.dp) {
        if (product == null) {
            GlassTextField(search, { search = it }, "SEARCH PRODUCTS")
            Spacer(Modifier.height(12.dp))
            LazyRow(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Picking a category clears the search, because a non-blank search overrides the
                // category filter.
                items(categories) { c ->
                    FilterChip(selected = c == category, onClick = { category = c; search = "" }, label = { Text(c.name.uppercase(), fontWeight = FontWeight.Black) }, colors = chipColors)
                }
            }
            Spacer(Modifier.height(12.dp))
            val searching = search.isNotBlank()
            // A non-blank search matches names against the trimmed text, ignoring case, across
            // every category. Otherwise products must match the chosen category's id. With no
            // category the comparison is against null, so only products whose categoryId is null
            // pass. distinctBy keeps the first product for each id, so the id-based row keys below
            // stay unique.
            val list = remember(products, category, search) {
                products.filter { if (searching) it.name.contains(search.trim(), true) else it.categoryId == category?.id }.distinctBy { it.id }
            }
            if (!searching && category == null) {
                Text("SELECT A CATEGORY OR SEARCH", color = Color.White.copy(alpha = 0.5f), fontWeight = FontWeight.Black)
            }
            // Both renderers are rebuilt whenever the list changes, so the indices passed to them
            // always point into the list whose size drives the LazyColumn.
            val categoryRow = remember(list) { WastageCategoryItemContent(list, selectedProduct) }
            val searchRow = remember(list) { WastageSearchItemContent(list, selectedProduct) }
            LazyColumn(modifier = Modifier.fillMaxWidth().heightIn(max = 320.dp)) {
                // Row keys are built from each product's id. searching decides which renderer
                // draws a row, so search results show category details instead of price.
                items(list.size, key = WastageItemsKey({ it.id }, list), contentType = WastageItemsContentType(WastageItemsNoContentType, list)) { index ->
                    if (searching) searchRow(this, index) else categoryRow(this, index)
                }
            }
            Spacer(Modifier.height(16.dp))
            TextButton(onClick = onClose) { Text("CANCEL", color = Color.White.copy(alpha = 0.5f), fontWeight = FontWeight.Black) }
        } else {
            Text(product.name.uppercase(), color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.Black)
            // Clearing the selection returns to the product list; search, category, quantity and
            // reason keep their values.
            TextButton(onClick = { selectedProduct.value = null }) { Text("CHANGE PRODUCT", color = accent, fontWeight = FontWeight.Black) }
            Spacer(Modifier.height(8.dp))
            // Edits that fail isAmountInput are dropped, so the field keeps its previous text.
            GlassTextField(qtyText, { if (it.isAmountInput()) qtyText = it }, "QUANTITY (${product.unit.uppercase()})", keyboardType = KeyboardType.Decimal)
            Spacer(Modifier.height(12.dp))
            LazyRow(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                items(wastageReasons) { r ->
                    FilterChip(selected = r == reason, onClick = { reason = r }, label = { Text(r.uppercase(), fontWeight = FontWeight.Black) }, colors = chipColors)
                }
            }
            Spacer(Modifier.height(8.dp))
            // The chips and this field write the same state. Tapping a chip replaces any typed
            // reason, and a chip shows as selected only when the text equals its label exactly.
            GlassTextField(reason, { reason = it }, "REASON")
            // qty!! holds because the button is enabled only when qty is non-null and above zero.
            // For example, "2.5" logs 2.5, while "0" keeps the button disabled.
            GlassDialogActions("LOG WASTAGE", qty != null && qty > 0 && reason.isNotBlank(), onClose, { onWaste(product, qty!!, reason.trim()) }, confirmColor = Color(0xFFFF9500))
        }
    }
}

@Composable
fun WastageProductHeadline(product: Product) = Text(product.name.uppercase(), fontWeight = FontWeight.Black)

@Composable
fun WastageProductSupporting(product: Product) = Text("${product.unit} · £${String.format(Locale.UK, "%.2f", product.price)}")

@Composable
fun WastageSearchProductHeadline(product: Product) = WastageProductHeadline(product)

@Composable
fun WastageSearchProductSupporting(product: Product) = Text(listOfNotNull(product.categoryId, product.subCategory).joinToString(" · ").uppercase())
