/*
 * Composables for the POS main screen that connect POSViewModel state and actions to a search
 * field, an add-tab button, the order sheet, the category sidebar and the subcategory tabs. The
 * caller creates the MutableState holders for the search text, the add-tab dialog, the order sheet
 * and the checkout, and passes them in. These functions write to those holders through writeFlag
 * and setStringState, so the caller decides what is shown. SearchField and AddTabButton must share
 * the same search state, because the button passes that text to addTab.
 */
package com.evrerix.pos.ui

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import com.evrerix.pos.data.OrderItem
import com.evrerix.pos.ui.components.CategorySidebar
import com.evrerix.pos.ui.components.OrderSummary
import com.evrerix.pos.ui.components.SubCategoryTabs

/**
 * Returns the text as it is at this moment, so the field and the Add button read the same value.
 */
private fun searchText(state: MutableState<String>) = state.value

private fun dismissAddTabDialog(dialogState: MutableState<Boolean>) = writeFlag(dialogState, false)

private fun dismissOrderSheet(sheetState: MutableState<Boolean>) = writeFlag(sheetState, false)

@Composable
fun SearchField(searchState: MutableState<String>) {
    OutlinedTextField(
        value = searchText(searchState),
        onValueChange = { setStringState(searchState, it) },
        label = { Text("Search") },
        modifier = Modifier.fillMaxWidth()
    )
}

@Composable
fun AddTabButton(model: POSViewModel, searchState: MutableState<String>, dialogState: MutableState<Boolean>) {
    Button(
        onClick = { model.addTab(searchText(searchState)); writeFlag(dialogState, false) }
    ) { Text("Add") }
}

/**
 * onAddTab opens the dialog whatever the tab count, while onToggleTabMode opens it only when
 * turning tab mode on with one tab or none. onReprint always passes true to onPrintRequest.
 */
@Composable
fun ColumnScope.ModalSheetContent(
    model: POSViewModel,
    onPrintRequest: (Boolean) -> Unit,
    showCheckout: MutableState<Boolean>,
    sheetState: MutableState<Boolean>,
    dialogState: MutableState<Boolean>
) {
    // Tab mode counts as on only when a tab after index 0 is active. Turning it on while there is
    // one tab or none opens the add-tab dialog instead of calling toggleTabMode. Settling shows
    // the checkout before closing the sheet. Cancelling a tab, or closing it after printing, also
    // closes the sheet. The sheet fills 80% of the available height.
    OrderSummary(
        order = model.currentOrder,
        onVoid = { item, reason -> model.voidItemInOrder(item, reason) },
        onClear = { model.clearOrder() },
        onCheckout = { 
            writeFlag(showCheckout, true)
            writeFlag(sheetState, false)
        },
        modifier = Modifier.fillMaxHeight(0.8f),
        lastOrder = model.lastOrder,
        onReprint = { onPrintRequest(true) },
        onItemClick = { item -> model.selectItemForModifiers(item) },
        onToggleMemberMode = { model.toggleMemberMode() },
        onTogglePrinting = { model.togglePrinting(it) },
        viewModel = model,
        isTabMode = model.activeTabIndex > 0,
        onToggleTabMode = { enabled ->
            if (enabled && model.tabs.size <= 1) writeFlag(dialogState, true)
            else model.toggleTabMode(enabled)
        },
        onParkTab = {
            model.toggleTabMode(false)
            writeFlag(sheetState, false)
        },
        onRemoveTab = {
            model.closeActiveTab()
            writeFlag(sheetState, false)
        },
        staffName = model.currentStaff,
        tabs = model.tabs,
        activeTabIndex = model.activeTabIndex,
        onTabClick = { model.switchTab(it) },
        onAddTab = { writeFlag(dialogState, true) }
    )
}

@Composable
fun CategoryGrid(model: POSViewModel) {
    CategorySidebar(
        categories = model.menuCategories,
        selectedCategory = model.selectedCategory,
        onCategorySelected = { model.selectCategory(it) },
        onMoveCategory = { from, to -> model.moveCategory(from, to) },
        modifier = Modifier
    )
}

/**
 * The tab colour comes from the selected category's id. The all tab is hidden when the category
 * name matches Draught in any case, such as "draught" or "DRAUGHT".
 */
@Composable
fun AnimatedVisibilityScope.SubCategoryBar(model: POSViewModel) = SubCategoryTabs(
    subCategories = model.availableSubCategories,
    selectedSubCategory = model.selectedSubCategory,
    onSubCategorySelected = { model.selectSubCategory(it) },
    categoryColor = getCategoryColor(model.selectedCategory.id),
    showAllTab = !model.selectedCategory.name.equals("Draught", ignoreCase = true)
)
