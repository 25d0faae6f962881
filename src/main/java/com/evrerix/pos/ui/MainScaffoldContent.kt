/*
 * Builds the body of the POS screen and picks its layout from two flags. With drawerEnabled, the
 * product grid fills the width and the order is reached through a bottom sheet. With only
 * drawerForced, the grid sits beside the order panel. With neither, the category sidebar is added
 * on the left. The add-tab dialog, the order sheet and the cloud payment dialog are layered in the
 * same Box and shown through flags owned by the caller or through model state.
 */
package com.evrerix.pos.ui

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.Crossfade
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.evrerix.pos.R
import com.evrerix.pos.data.Category
import com.evrerix.pos.data.OrderItem
import com.evrerix.pos.data.Product
import com.evrerix.pos.ui.components.CategorySidebar
import com.evrerix.pos.ui.components.OrderSummary

// Inner content of the POS screen: add-tab dialog, bottom sheet, category sidebar,
// product grid, order panel and the cloud payment dialog.
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun MainScaffoldContent(
    drawerEnabled: Boolean,
    model: POSViewModel,
    showAddTab: MutableState<Boolean>,
    showOrderSheet: MutableState<Boolean>,
    onPrintRequest: (Boolean) -> Unit,
    showCheckout: MutableState<Boolean>,
    drawerForced: Boolean,
    doubleUpProduct: MutableState<Product?>,
    innerPadding: PaddingValues
) {
    // The dialogs and the sheet open in their own windows, so their place among the Box's children
    // does not put them under the Row.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .padding(innerPadding), // Handles Status Bar/Nav Bar safe areas
        contentAlignment = Alignment.TopStart
    ) {
        if (isAddTabDialogVisible(showAddTab)) {
            // Remembered inside the branch, so the entered text leaves composition when the dialog
            // closes and each reopening starts from an empty string.
            val dialogText = remember { mutableStateOf("") }
            // Dismissing the dialog only clears the flag. AddTabButton receives the typed text and
            // the flag, and SearchField edits that same text.
            AlertDialog(
                onDismissRequest = { onDismissAddTabDialog(showAddTab) },
                confirmButton = { AddTabButton(model, dialogText, showAddTab) },
                title = { Text(stringResource(R.string.enter_code)) },
                text = { SearchField(dialogText) }
            )
        }

        // The sheet needs both drawerEnabled and the showOrderSheet flag. With drawerEnabled false,
        // setting showOrderSheet shows nothing.
        if (drawerEnabled && isSheetVisible(showOrderSheet)) {
            // Swiping the sheet away or tapping outside it clears showOrderSheet. The sheet
            // content is given the checkout and add-tab flags, so those dialogs can be opened from
            // inside it.
            ModalBottomSheet(onDismissRequest = { dismissSheet(showOrderSheet) }) {
                ModalSheetContent(model, onPrintRequest, showCheckout, showOrderSheet, showAddTab)
            }
        }

        Row(Modifier.fillMaxSize()) {
            // The sidebar is composed only when both drawerEnabled and drawerForced are false.
            if (!drawerEnabled && !drawerForced) {
                CategorySidebar(
                    categories = model.filteredCategories,
                    selectedCategory = model.selectedCategory,
                    onCategorySelected = { category: Category -> onCategoryClick(model, category) },
                    isRearrangeMode = model.isRearrangeMode,
                    onMoveCategory = { from: Int, to: Int -> onReorder(model, from, to) },
                    modifier = Modifier
                        .weight(1.2f)
                        .padding(8.dp)
                )
            }
            // Row children split the width by weight. With all three panes shown it is 1.2 + 3.4 +
            // 2.2 = 6.8, so the grid gets 3.4 / 6.8 = half. With only drawerForced set, it is 3.4 +
            // 2.0 = 5.4, so about 63%. With drawerEnabled set, the grid is the only child and fills
            // the row.
            Column(Modifier.weight(if (drawerEnabled) 1f else 3.4f)) {
                // Each keystroke writes straight to model.searchQuery, which also decides below
                // whether the subcategory tabs show.
                OutlinedTextField(
                    value = model.searchQuery,
                    onValueChange = { model.searchQuery = it },
                    label = { Text("Search") },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp)
                )
                // Subcategory tabs appear only when the category has subcategories and no search
                // is typed, and they collapse while a search is in progress.
                AnimatedVisibility(
                    visible = model.availableSubCategories.isNotEmpty() && model.searchQuery.isEmpty(),
                    enter = expandVertically() + fadeIn(),
                    exit = shrinkVertically() + fadeOut()
                ) {
                    SubCategoryBar(model)
                }
                // Keyed on the category id, not the Category object, so the grid fades only when
                // the id changes.
                Crossfade(targetState = model.selectedCategory.id, label = "GridTransition") { categoryId ->
                    productGridContent(model, doubleUpProduct, categoryId)
                }
            }
            // When drawerEnabled is true the order panel is left out and the grid takes the whole
            // row.
            if (!drawerEnabled) {
                // isTabMode is derived as activeTabIndex > 0, so index 0 is the order outside any
                // tab, and activeTabIndex 2 means tab mode. Reprint passes true to onPrintRequest,
                // and checkout only raises showCheckout.
                OrderSummary(
                    order = model.currentOrder,
                    onVoid = { item: OrderItem, reason: String -> voidOrderItem(model, item, reason) },
                    onClear = { clearOrderItems(model) },
                    onCheckout = { showDialog(showCheckout) },
                    modifier = Modifier
                        .weight(if (drawerForced) 2.0f else 2.2f)
                        .padding(8.dp),
                    lastOrder = model.lastOrder,
                    onReprint = { onPrintRequest(true) },
                    onItemClick = { item: OrderItem -> selectOrderItem(model, item) },
                    onToggleMemberMode = { toggleMember(model) },
                    onTogglePrinting = { enabled: Boolean -> setPrinting(model, enabled) },
                    viewModel = model,
                    onToggleTabMode = { enabled: Boolean -> onTabModeChanged(model, showAddTab, enabled) },
                    onParkTab = { disableTabMode(model) },
                    onRemoveTab = { closeActiveTab(model) },
                    onTabClick = { index: Int -> switchToTab(model, index) },
                    tabs = model.tabs,
                    activeTabIndex = model.activeTabIndex,
                    isTabMode = model.activeTabIndex > 0,
                    staffName = model.currentStaff,
                    onAddTab = { showTabDialog(showAddTab) }
                )
            }
        }
        // Back press and outside taps are both disabled, so this dialog cannot be closed by the
        // user's gestures while cloud payment is active.
        if (model.isCloudPaymentActive) {
            // onDismissRequest does nothing, so the dialog goes away only when the model sets
            // isCloudPaymentActive to false.
            Dialog(
                onDismissRequest = { emptyAction() },
                properties = DialogProperties(dismissOnBackPress = false, dismissOnClickOutside = false)
            ) {
                CardPaymentStatus(model)
            }
        }
    }
}

/**
 * The flag helpers only read or write value. Writing false makes the next composition drop the
 * dialog or sheet.
 */
private fun isAddTabDialogVisible(state: MutableState<Boolean>): Boolean =
    state.value

private fun dismissSheet(state: MutableState<Boolean>) {
    state.value = false
}

private fun isSheetVisible(state: MutableState<Boolean>): Boolean =
    state.value

/**
 * The inline sidebar selects through onCategorySelected and reorders through reorderCategories.
 * The drawer sheet uses selectCategory and moveCategory instead, so a change to one path does not
 * reach the other.
 */
private fun onCategoryClick(model: POSViewModel, c: Category) {
    model.onCategorySelected(c)
}

private fun onReorder(model: POSViewModel, from: Int, to: Int) {
    model.reorderCategories(from, to)
}

private fun onDismissAddTabDialog(state: MutableState<Boolean>) {
    state.value = false
}
