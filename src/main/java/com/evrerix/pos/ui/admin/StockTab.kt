/*
 * Shows the stock screen: a header with an export button and the last sync time, then
 * StockManager, which moves through three levels, categories, then subcategories, then products.
 * The current level is held in two remembered states, the selected category id and the selected
 * subcategory. These states are passed into the item builders so a tapped tile can change the
 * selection, and the back button and backTrigger clear them again. Sync, import and the reorder
 * report go to POSViewModel or to callbacks. Each level lays out its tiles in a lazy grid.
 */
package com.evrerix.pos.ui.admin

import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.evrerix.pos.data.Category
import com.evrerix.pos.data.Product
import com.evrerix.pos.ui.POSViewModel

@Composable
fun StockTab(viewModel: POSViewModel, onImportStock: () -> Unit, backTrigger: Int = 0, onBackConsumed: () -> Unit = {}) {
    val haptic = LocalHapticFeedback.current
    Column(modifier = Modifier, verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
            Text("Stock Management", color = Color.White, fontWeight = FontWeight.Black, style = MaterialTheme.typography.headlineMedium)
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The string returned by exportStockToExcel is shown as it is in a long toast, so
                // any success or error text comes from the view model.
                Button(onClick = { val res = viewModel.exportStockToExcel(); Toast.makeText(viewModel.getApplication(), res, Toast.LENGTH_LONG).show() }, modifier = Modifier.padding(end = 8.dp)) {
                    Icon(Icons.Default.Share, contentDescription = null)
                    Spacer(Modifier.width(8.dp))
                    Text("Export")
                }
                // The sync label appears only while lastStockSync is non-null.
                viewModel.lastStockSync?.let { sync -> Text(sync, style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.primary) }
            }
        }
        Spacer(Modifier.height(16.dp))
        // The arguments are positional and must match StockManager's parameter order. The sync and
        // import actions give a long-press haptic before they delegate, and adding stock passes
        // the name and amount straight to addStock.
        StockManager(viewModel.products, viewModel.categories, viewModel.stockLevels, viewModel.stockSyncStatus, { name, amount -> viewModel.addStock(name, amount) }, { haptic.performHapticFeedback(HapticFeedbackType.LongPress); viewModel.syncStockFromServer() }, { haptic.performHapticFeedback(HapticFeedbackType.LongPress); onImportStock() }, backTrigger, onBackConsumed, viewModel)
    }
}

@Composable
fun StockManager(products: List<Product>, categories: List<Category>, stockLevels: Map<String, Double>, stockSyncStatus: String?, onAddStock: (String, Double) -> Unit, onSyncStock: () -> Unit, onImportStock: () -> Unit, backTrigger: Int = 0, onBackConsumed: () -> Unit = {}, viewModel: POSViewModel) {
    // Both states are kept as MutableState objects, not only as delegates, so the same objects can
    // be passed to the tile builders below, which set the selection.
    val categoryState = remember { mutableStateOf<String?>(null) }
    val subCategoryState = remember { mutableStateOf<String?>(null) }
    var selectedCategoryId by categoryState
    var selectedSubCategory by subCategoryState
    
    // Reorder Email Dialog State
    var showReorderDialog by remember { mutableStateOf(false) }
    // remember has no key, so the field is filled from reorderEmail only on first composition.
    // Later changes to the saved address do not refresh it while this composable stays in place.
    var tempReorderEmail by remember { mutableStateOf(viewModel.reorderEmail) }
    val haptic = LocalHapticFeedback.current
    
    // Confirming stores the typed address with updateReorderEmail, closes the dialog, then starts
    // the reorder email intent. Cancelling or dismissing only closes it and saves nothing.
    if (showReorderDialog) {
        AlertDialog(
            onDismissRequest = { showReorderDialog = false },
            title = { Text("Set Reorder Email", fontWeight = FontWeight.Bold) },
            text = {
                Column {
                    Text("Enter the email address where reorder alerts should be sent.", color = Color.White.copy(0.7f), fontSize = 14.sp)
                    Spacer(Modifier.height(16.dp))
                    OutlinedTextField(
                        value = tempReorderEmail,
                        onValueChange = { tempReorderEmail = it },
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text("Email Address") },
                        singleLine = true,
                        colors = OutlinedTextFieldDefaults.colors(
                            focusedTextColor = Color.White,
                            unfocusedTextColor = Color.White,
                            focusedBorderColor = Color.White,
                            unfocusedBorderColor = Color.White.copy(0.3f)
                        )
                    )
                }
            },
            confirmButton = {
                Button(
                    onClick = {
                        viewModel.updateReorderEmail(tempReorderEmail)
                        showReorderDialog = false
                        viewModel.triggerReorderEmailIntent(viewModel.getApplication())
                    }
                ) {
                    Text("SEND REPORT", color = Color.Black, fontWeight = FontWeight.Bold)
                }
            },
            dismissButton = {
                TextButton(onClick = { showReorderDialog = false }) {
                    Text("CANCEL", color = Color.White)
                }
            },
            containerColor = Color(0xFF1C1C1E)
        )
    }
    
    // Keyed on backTrigger, so this runs once each time the value changes. The initial 0 is
    // ignored. Each run clears one level: from a subcategory, the values 1, 2 and 3 clear the
    // subcategory, then the category, then call onBackConsumed. Sending the same value twice does
    // nothing.
    LaunchedEffect(backTrigger) {
        if (backTrigger > 0) {
            if (selectedSubCategory != null) {
                selectedSubCategory = null
            } else if (selectedCategoryId != null) {
                selectedCategoryId = null
            } else {
                onBackConsumed()
            }
        }
    }
    
    Column(modifier = Modifier.fillMaxSize(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        // With no category selected, the action buttons, the sync status and the category grid are
        // shown.
        if (selectedCategoryId == null) {
            Button(
                onClick = onSyncStock, 
                modifier = Modifier.fillMaxWidth().padding(bottom = 8.dp), 
                shape = RectangleShape, 
                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF5856D6))
            ) { 
                Text("Sync Stock Levels", color = Color.White, fontWeight = FontWeight.Bold) 
            }
            Button(
                onClick = onImportStock, 
                modifier = Modifier.fillMaxWidth().padding(bottom = 8.dp), 
                shape = RectangleShape, 
                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF34C759))
            ) { 
                Text("Import Stock (Excel)", color = Color.White, fontWeight = FontWeight.Bold) 
            }
            Button(
                onClick = { 
                    haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                    if (viewModel.reorderEmail.isBlank()) {
                        showReorderDialog = true
                    } else {
                        viewModel.triggerReorderEmailIntent(viewModel.getApplication())
                    }
                },
                modifier = Modifier.fillMaxWidth().padding(bottom = 8.dp), 
                shape = RectangleShape, 
                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFFF9500))
            ) { 
                Text("Send Reorder List to Email", color = Color.White, fontWeight = FontWeight.Bold) 
            }
            // The status line is drawn only when stockSyncStatus is non-null.
            stockSyncStatus?.let { status -> 
                Text(status, modifier = Modifier.padding(bottom = 8.dp), color = Color.White, style = MaterialTheme.typography.bodySmall) 
            }
            
            // weight(1f) gives the grid the height left below the buttons. Columns are at least
            // 140dp wide, so their count follows the screen width.
            LazyVerticalGrid(columns = GridCells.Adaptive(140.dp), modifier = Modifier.weight(1f), contentPadding = PaddingValues(8.dp), verticalArrangement = Arrangement.spacedBy(12.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                // Tiles are keyed by category id. The builder gets categoryState so a tap can
                // select that category.
                items(categories.size, StockCategoryKey({ _, cat -> cat.id }, categories), contentType = StockCategoryContentType(categories)) { i -> StockCategoryItem(categories, viewModel, categoryState)(this, i) }
            }
        } else {
            // Recomputed only when the category or the product list changes. distinct keeps
            // first-seen order, so subcategories "Beer", "Wine", "Beer" become "Beer", "Wine".
            val subCats = remember(selectedCategoryId, products) {
                products.filter { it.categoryId == selectedCategoryId && it.subCategory != null }
                    .mapNotNull { it.subCategory }
                    .distinct()
            }
            
            // A category with no subcategories skips this grid and goes straight to its product
            // list. Because selectedSubCategory is still null there, every product in the category
            // is shown.
            if (subCats.isNotEmpty() && selectedSubCategory == null) {
                Row(modifier = Modifier.fillMaxWidth().padding(8.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                    // At this level no subcategory is set, so back clears the category and returns
                    // to the category grid.
                    IconButton(onClick = { haptic.performHapticFeedback(HapticFeedbackType.LongPress); selectedCategoryId = null }) { Icon(Icons.Default.ArrowBack, contentDescription = "Back", tint = Color.White) }
                    // The title falls back to an empty string when the selected id is not in
                    // categories.
                    Text(text = categories.find { it.id == selectedCategoryId }?.name?.uppercase() ?: "", color = Color.White, fontWeight = FontWeight.Black, style = MaterialTheme.typography.titleLarge)
                }
                LazyVerticalGrid(columns = GridCells.Fixed(3), modifier = Modifier.fillMaxSize(), contentPadding = PaddingValues(8.dp), verticalArrangement = Arrangement.spacedBy(8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // The builder gets both states so a tap can set the subcategory while the
                    // category stays selected.
                    items(subCats.size, StockSubCategoryKey({ it }, subCats), contentType = StockSubCategoryContentType(StockSubCategoryNullContentType, subCats)) { i -> StockSubCategoryItem(subCats, categoryState, subCategoryState)(this, i) }
                }
            } else {
                Row(modifier = Modifier.fillMaxWidth().padding(8.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                    // Back clears the subcategory first and the category only when no subcategory
                    // is set. This is the same order the backTrigger effect uses.
                    IconButton(onClick = { haptic.performHapticFeedback(HapticFeedbackType.LongPress); if (selectedSubCategory != null) selectedSubCategory = null else selectedCategoryId = null }) { Icon(Icons.Default.ArrowBack, contentDescription = "Back", tint = Color.White) }
                    // The subcategory name is preferred, then the category name, then an empty
                    // string.
                    val title = selectedSubCategory ?: categories.find { it.id == selectedCategoryId }?.name ?: ""
                    Text(text = title.uppercase(), color = Color.White, fontWeight = FontWeight.Black, style = MaterialTheme.typography.titleLarge)
                }
                // A null subcategory acts as "all": every product in the selected category passes
                // the filter.
                val filtered = products.filter { p ->
                    p.categoryId == selectedCategoryId && (selectedSubCategory == null || p.subCategory == selectedSubCategory)
                }
                // Sizes of the same drink collapse into one tile. For example, "Lager Pint" and
                // "Lager Half" both reduce to "lager", and the first one in list order is kept.
                // The words are removed anywhere in the name, including inside longer words. Their
                // + buttons add stock to that kept product's name only.
                val displayProducts = filtered.distinctBy { prod -> 
                    val base = prod.name.lowercase()
                        .replace("half", "")
                        .replace("pint", "")
                        .replace("glass", "")
                        .trim()
                    // Trimming removes spaces left at either end, so "Pint Lager" and "Lager Pint"
                    // both become "lager". Spaces inside the name are not collapsed, so "Red Glass
                    // Wine" gives "red  wine", which stays a separate tile from "Red Wine".
                    base 
                }
                // Product tiles use a wider 280dp minimum column than the 140dp category tiles.
                LazyVerticalGrid(columns = GridCells.Adaptive(280.dp), modifier = Modifier.weight(1f), contentPadding = PaddingValues(8.dp), verticalArrangement = Arrangement.spacedBy(12.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    // Tiles are keyed by product name. The builder gets stockLevels to show
                    // levels, onAddStock for the + action and haptic for feedback.
                    items(displayProducts.size, StockProductKey({ it.name }, displayProducts), contentType = StockProductContentType(StockProductNullContentType, displayProducts)) { i -> StockProductItem(displayProducts, stockLevels, viewModel, onAddStock, haptic)(this, i) }
                }
            }
        }
    }
}
