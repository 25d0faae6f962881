/*
 * Connects the product grid and order controls to POSViewModel. Most functions forward one call to
 * the model unchanged, so order, tab and printing rules live there. Two carry their own logic.
 * onProductSelected decides whether a tapped product goes straight into the order or into the
 * doubleUpProduct state for a selection dialog. onTabModeChanged decides whether a tab-mode
 * request opens the add-tab dialog instead. productGridContent caches the filtered product list
 * and routes every grid tap through onProductSelected, and the void panel acts on the item stored
 * by selectOrderItem.
 */
package com.evrerix.pos.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.evrerix.pos.data.OrderItem
import com.evrerix.pos.data.Product
import com.evrerix.pos.ui.components.ProductGrid

// Spirits with a modifier price open a selection dialog instead of being added directly.
internal fun onProductSelected(model: POSViewModel, doubleUpProduct: MutableState<Product?>, product: Product) {
    // Both checks must hold. The category match ignores case, so "Spirits" also qualifies, and a
    // spirit with a null modifier price is added directly.
    if (product.categoryId.equals("spirits", ignoreCase = true) && product.modifierPrice != null) {
        // The dialog state holds the product waiting for a choice; nothing is added to the order
        // at this point.
        doubleUpProduct.value = product
    } else {
        // For example, categoryId "SPIRITS" with modifierPrice set goes to the dialog, while the
        // same product with modifierPrice null, or any "beer" product, lands here.
        model.addProductToOrder(product)
    }
}

/**
 * The reason reaches the model exactly as given, with no trimming here.
 */
internal fun voidOrderItem(model: POSViewModel, item: OrderItem, reason: String) {
    model.voidItemInOrder(item, reason)
}

internal fun clearOrderItems(model: POSViewModel) {
    model.clearOrder()
}

/**
 * Stores the item that the void panel later reads back through selectedItemForModifiers.
 */
internal fun selectOrderItem(model: POSViewModel, item: OrderItem) {
    model.selectItemForModifiers(item)
}

internal fun toggleMember(model: POSViewModel) {
    model.toggleMemberMode()
}

/**
 * Passes the wanted state rather than flipping it, so repeating the same value sends the same
 * request.
 */
internal fun setPrinting(model: POSViewModel, isPrinting: Boolean) {
    model.togglePrinting(isPrinting)
}

internal fun onTabModeChanged(model: POSViewModel, showAddTab: MutableState<Boolean>, enabled: Boolean) {
    // Turning tab mode on while at most one tab exists opens the add-tab dialog and leaves tab
    // mode as it is. Any other request, including every request to turn it off, goes straight to
    // the model.
    if (enabled && model.tabs.size <= 1) {
        // For example, with one tab open a request to enable tab mode only shows the dialog; with
        // two tabs it calls toggleTabMode(true).
        showAddTab.value = true
    } else {
        model.toggleTabMode(enabled)
    }
}

/**
 * Always asks for false, which skips the dialog check in onTabModeChanged.
 */
internal fun disableTabMode(model: POSViewModel) {
    model.toggleTabMode(false)
}

internal fun closeActiveTab(model: POSViewModel) {
    model.closeActiveTab()
}

/**
 * The index goes to the model unchanged; no range check happens here.
 */
internal fun switchToTab(model: POSViewModel, index: Int) {
    model.switchTab(index)
}

/**
 * Only ever sets the flag to true; hiding the dialog is left to whatever else writes this state.
 */
internal fun showTabDialog(state: MutableState<Boolean>) {
    state.value = true
}

/**
 * Does nothing; the void panel's cancel button uses it as its click handler.
 */
internal fun emptyAction() {
}

@Composable
internal fun productGridContent(model: POSViewModel, doubleUpProduct: MutableState<Product?>, targetCatId: String) {
    // Recomputed when the menu, the search query, the shown category or the sub-category changes.
    val filteredProducts = remember(model.products, model.searchQuery, targetCatId, model.selectedSubCategory) {
        // The call takes no arguments, so the list refreshes only when one of the keys above
        // changes, e.g. after a menu import. Stock levels are passed separately and do not trigger
        // a recompute.
        model.getFilteredProducts()
    }
    // Products come from the cached list, while the stock map is passed as the model currently
    // holds it.
    ProductGrid(
        products = filteredProducts,
        stockLevels = model.stockLevels,
        model,
        onProductClick = { onProductSelected(model, doubleUpProduct, it) },
        modifier = Modifier.fillMaxSize()
    )
}

/**
 * Reads the selected item from selectedItemForModifiers, so selectOrderItem must have run first
 * for the title and the confirm button to refer to an item.
 */
@Composable
private fun voidConfirmationContent(model: POSViewModel) {
    androidx.compose.material3.Surface(
        modifier = Modifier.padding(24.dp).fillMaxWidth(),
        color = MaterialTheme.colorScheme.surface,
        shape = RoundedCornerShape(16.dp)
    ) {
        Column(
            modifier = Modifier.padding(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            Text(
                text = "ต้องการ Void ${model.selectedItemForModifiers?.product?.name} ใช่หรือไม่?",
                style = MaterialTheme.typography.titleMedium,
                textAlign = TextAlign.Center
            )
            
            OutlinedTextField(
                value = "",
                onValueChange = {},
                label = { Text("ระบุเหตุผล (เช่น ของเสีย, ไม่ล้าง)") },
                modifier = Modifier.fillMaxWidth(),
                trailingIcon = {
                }
            )

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                Button(
                    onClick = ::emptyAction,
                    modifier = Modifier.weight(1f),
                    colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.surfaceVariant, contentColor = MaterialTheme.colorScheme.onSurfaceVariant)
                ) {
                    Text("ยกเลิก")
                }
                // With no item selected, the let skips the call and the click has no effect;
                // otherwise the item is voided with a fixed reason.
                Button(
                    onClick = {
                        model.selectedItemForModifiers?.let { voidOrderItem(model, it, "No reason provided") }
                    },
                    modifier = Modifier.weight(1f),
                    colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.error, contentColor = MaterialTheme.colorScheme.onError)
                ) {
                    Text("ยืนยัน Void")
                }
            }
        }
    }
}
