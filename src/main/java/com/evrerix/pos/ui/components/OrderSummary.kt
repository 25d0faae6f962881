/*
 * Draws the till's order panel: a wrapping row of tab chips, a header with the order title and
 * action icons, a member-pricing banner, a scrolling list of line items, a VAT breakdown, the
 * total and the action buttons. The panel holds only dialog state of its own. Order changes leave
 * through the callbacks or through direct view model calls for discounts, misc items and the cash
 * drawer. Voiding takes two steps: the void icon stores the row in itemToPin, the PIN dialog's
 * result moves it into itemToVoid, and the reason dialog then hands the item and reason to onVoid.
 */
package com.evrerix.pos.ui.components

import androidx.compose.animation.animateColorAsState
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.evrerix.pos.data.Order
import com.evrerix.pos.data.OrderItem
import com.evrerix.pos.ui.POSViewModel
import com.evrerix.pos.ui.dialogs.DiscountDialog
import com.evrerix.pos.ui.dialogs.MiscItemDialog
import com.evrerix.pos.ui.dialogs.PinAuthDialog
import com.evrerix.pos.ui.dialogs.VoidReasonDialog
import java.util.Locale
import kotlin.math.roundToInt

/**
 * Renders the order passed as order, while tabs only feeds the chip bar; activeTabIndex picks
 * which chip is highlighted, and isTabMode switches the header title and shows the close-tab and
 * park-tab controls.
 */
@Composable
fun OrderSummary(
    order: Order,
    onVoid: (OrderItem, String) -> Unit,
    onClear: () -> Unit,
    onCheckout: () -> Unit,
    modifier: Modifier = Modifier,
    lastOrder: Order? = null,
    onReprint: (Order) -> Unit = {},
    onItemClick: (OrderItem) -> Unit = {},
    onToggleMemberMode: () -> Unit = {},
    onTogglePrinting: (Boolean) -> Unit = {},
    viewModel: POSViewModel,
    isTabMode: Boolean = false,
    onToggleTabMode: (Boolean) -> Unit = {},
    onParkTab: () -> Unit = {},
    onRemoveTab: () -> Unit = {},
    staffName: String? = null,
    tabs: List<Order> = emptyList(),
    activeTabIndex: Int = 0,
    onTabClick: (Int) -> Unit = {},
    onAddTab: () -> Unit = {}
) {
    // Holds the item waiting for a void reason. It is set only from the PIN dialog's result, never
    // straight from a row.
    var itemToVoid by remember { mutableStateOf<OrderItem?>(null) }
    // Holds the item whose void icon was tapped, waiting for PIN authorization. A non-null value
    // is what keeps the PIN dialog on screen.
    var itemToPin by remember { mutableStateOf<OrderItem?>(null) }
    var showDiscountDialog by remember { mutableStateOf(false) }
    var showMiscItemDialog by remember { mutableStateOf(false) }
    // The haptic feedback is used only by the tab chips. The bubble glass colors supply the accent
    // for discounted rows, their tags and the checkout button.
    val haptic = LocalHapticFeedback.current
    val colors = LocalBubbleGlassColors.current

    // onResult copies itemToPin into itemToVoid before clearing it. Reversing the two assignments
    // would copy null, and the reason dialog would never open.
    if (itemToPin != null) {
        PinAuthDialog(
            title = "Authorize Void",
            viewModel = viewModel,
            onDismiss = { itemToPin = null },
            onResult = { itemToVoid = itemToPin; itemToPin = null }
        )
    }

    // The !! relies on this dialog being composed only while itemToVoid is non-null. The state is
    // cleared after onVoid has received the item and reason.
    if (itemToVoid != null) {
        VoidReasonDialog(
            onDismiss = { itemToVoid = null },
            onConfirm = { reason -> onVoid(itemToVoid!!, reason); itemToVoid = null }
        )
    }

    // Confirming only passes the amount to the view model. The flag is reset through onDismiss.
    if (showDiscountDialog) {
        DiscountDialog(
            onDismiss = { showDiscountDialog = false },
            onConfirm = { amount -> viewModel.applyOrderDiscount(amount) }
        )
    }

    // Unlike the discount dialog, this one closes itself after adding the item.
    if (showMiscItemDialog) {
        MiscItemDialog(
            onDismiss = { showMiscItemDialog = false },
            onConfirm = { name, price -> viewModel.addMiscItem(name, price); showMiscItemDialog = false }
        )
    }

    GlassPanel(
        modifier = modifier.fillMaxHeight(),
        tintAlpha = 0.55f,
        cornerRadius = GlassTokens.cornerLarge
    ) {
        Column(modifier = Modifier.fillMaxSize().padding(16.dp)) {
            // Tab Selection Bar
            FlowRow(
                modifier = Modifier.fillMaxWidth().padding(bottom = 8.dp),
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalArrangement = Arrangement.Center,
                maxItemsInEachRow = 4
            ) {
                tabs.forEachIndexed { index, tab ->
                    val isSelected = index == activeTabIndex
                    // A tab is labelled parked only when it is not the active one and still has
                    // items. For example, with tabs A (active), B (empty) and C (two items), only
                    // C shows PARKED.
                    val isParked = !isSelected && tab.items.isNotEmpty()
                    
                    // weight(1f, fill = false) lets chips share the row's spare width without
                    // being stretched. widthIn keeps each one at least 90dp wide.
                    Surface(
                        modifier = Modifier
                            .height(44.dp)
                            .weight(1f, fill = false)
                            .widthIn(min = 90.dp)
                            .clickable { haptic.performHapticFeedback(HapticFeedbackType.TextHandleMove); onTabClick(index) },
                        shape = RoundedCornerShape(22.dp),
                        color = if (isSelected) Color(0xFF007AFF) else Color.White.copy(alpha = 0.05f),
                        border = if (isSelected) BorderStroke(3.dp, Color(0xFFFFCC00)) else BorderStroke(0.5.dp, Color.White.copy(alpha = 0.1f))
                    ) {

                        Box(contentAlignment = Alignment.Center, modifier = Modifier.padding(horizontal = 8.dp)) {
                            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                                // A tab with no tabName shows as TABLE.
                                Text(
                                    (tab.tabName ?: "TABLE").uppercase(),
                                    color = Color.White,
                                    fontSize = 12.sp,
                                    fontWeight = FontWeight.Black,
                                    maxLines = 1,
                                    overflow = TextOverflow.Ellipsis
                                )
                                if (isParked) {
                                    Text("PARKED", color = Color(0xFFFFCC00), fontSize = 9.sp, fontWeight = FontWeight.Black)
                                }
                            }
                        }
                    }
                }
                
                // The add chip calls onAddTab without the haptic pulse the tab chips give.
                Surface(
                    modifier = Modifier
                        .height(44.dp)
                        .widthIn(min = 100.dp)
                        .clickable { onAddTab() }
                        .glassEffect(tintAlpha = 0.1f, cornerRadius = 22.dp),
                    color = Color.Transparent
                ) {
                    Box(contentAlignment = Alignment.Center, modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp)) {
                        AddTabLabel()
                    }
                }
            }
            HorizontalDivider(
                modifier = Modifier.padding(vertical = 8.dp),
                color = Color.White.copy(alpha = 0.1f)
            )

            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                Column {
                    // In tab mode the title comes from the displayed order's tabName, with "Tab"
                    // as fallback. Otherwise the title is always "Main Till".
                    val orderTitle = if (isTabMode) (order.tabName ?: "Tab") else "Main Till"
                    Text(orderTitle, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Black, color = Color.White)
                    if (staffName != null) {
                        Text("STAFF: $staffName", style = MaterialTheme.typography.labelSmall, color = Color.White.copy(0.5f), fontWeight = FontWeight.Bold)
                    }
                }
                Row {
                    // The misc item button is always shown. Close-tab appears only in tab mode,
                    // and reprint only when lastOrder is non-null, which is then the order passed
                    // to onReprint.
                    IconButton(onClick = { showMiscItemDialog = true }) { Icon(Icons.Default.Add, "Misc Item", tint = Color.White) }
                    if (isTabMode) {
                        IconButton(onClick = onRemoveTab) { CloseTabIcon() }
                    }
                    if (lastOrder != null) {
                        IconButton(onClick = { onReprint(lastOrder) }) { ReprintIcon() }
                    }
                }
            }

            Spacer(modifier = Modifier.height(12.dp))
            // Only the banner's fill and border colour animate, between red for non-member and
            // faint white for member, drawn at 0.2 and 0.4 alpha. The icon and text colours below
            // switch instantly on the same flag.
            val memberBtnColor by animateColorAsState(if (!order.isMemberMode) Color(0xFFFF3A30) else Color.White.copy(alpha = 0.1f), label = "MemberColor")
            Surface(
                modifier = Modifier.fillMaxWidth().height(50.dp).clickable { onToggleMemberMode() },
                shape = RoundedCornerShape(12.dp),
                color = memberBtnColor.copy(alpha = 0.2f),
                border = BorderStroke(1.dp, memberBtnColor.copy(alpha = 0.4f))
            ) {
                Row(modifier = Modifier.padding(horizontal = 12.dp), verticalAlignment = Alignment.CenterVertically) {
                    Icon(if (!order.isMemberMode) Icons.Default.Warning else Icons.Default.Person, null, tint = if (!order.isMemberMode) Color.Red else Color.White.copy(alpha = 0.6f))
                    Spacer(modifier = Modifier.width(12.dp))
                    Text(text = if (!order.isMemberMode) "NON MEMBER PRICES ACTIVE" else "MEMBER PRICING", color = if (!order.isMemberMode) Color.Red else Color.White.copy(alpha = 0.8f), fontWeight = FontWeight.Black, fontSize = 12.sp)
                }
            }
            Spacer(modifier = Modifier.height(12.dp))

            // weight(1f) lets the list take whatever height is left, which keeps the totals and
            // buttons pinned below it however many items there are.
            LazyColumn(modifier = Modifier.weight(1f)) {
                items(order.items) { item ->
                    val isVoided = item.voidedReason != null
                    // An item can be both voided and discounted. Voided wins for background and
                    // price colour, but the tag checks isDiscounted first, so such a row shows a
                    // percentage rather than VOID.
                    val isDiscounted = item.pricePaid < item.originalModPrice
                    
                    val backgroundColor = when {
                        isVoided -> Color(0xFFFF5252).copy(alpha = 0.15f)
                        isDiscounted -> colors.accent.copy(alpha = 0.15f)
                        else -> Color.White.copy(alpha = 0.08f)
                    }
                    val textColor = Color.White
                    
                    Surface(
                        modifier = Modifier.fillMaxWidth().padding(bottom = 4.dp).clickable { onItemClick(item) },
                        shape = RoundedCornerShape(8.dp),
                        color = backgroundColor
                    ) {
                        Row(modifier = Modifier.padding(8.dp), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                            Box(modifier = Modifier.weight(1f)) { OrderSummaryItemBody(item, viewModel) }
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                if (isDiscounted || isVoided) {
                                    val discountTag = when {
                                        isDiscounted -> {
                                            // The percentage is the share taken off the original
                                            // price. For example, original 3.00 and paid 2.40
                                            // gives (1 − 0.8) × 100 = 20, shown as "!20%".
                                            val pct = (1.0 - item.pricePaid / item.originalModPrice) * 100.0
                                            "!${pct.roundToInt()}%"
                                        }
                                        isVoided -> "VOID"
                                        else -> ""
                                    }
                                    val discountColor = if (isDiscounted) colors.accent else Color(0xFFFF5252)
                                    Text(
                                        text = discountTag,
                                        style = MaterialTheme.typography.labelMedium,
                                        fontWeight = FontWeight.Bold,
                                        color = discountColor,
                                        modifier = Modifier.padding(end = 4.dp),
                                        maxLines = 1,
                                        overflow = TextOverflow.Ellipsis
                                    )
                                }
                                // Voided rows put a minus sign before the pound sign of pricePaid.
                                // Discounted and normal rows use the same text and differ only in
                                // colour. Locale.UK keeps the decimal point a full stop.
                                val priceLabel = when {
                                    isVoided -> "-£${String.format(Locale.UK, "%.2f", item.pricePaid)}"
                                    isDiscounted -> "£${String.format(Locale.UK, "%.2f", item.pricePaid)}"
                                    else -> "£${String.format(Locale.UK, "%.2f", item.pricePaid)}"
                                }
                                val priceColor = when {
                                    isVoided -> Color(0xFFFF5252)
                                    isDiscounted -> colors.accent
                                    else -> textColor
                                }
                                Text(priceLabel, color = priceColor, fontWeight = FontWeight.Black)
                                // The void icon is hidden on voided rows, so a row cannot start
                                // the void flow twice. Tapping it opens the PIN dialog, not the
                                // reason dialog.
                                if (!isVoided) IconButton(onClick = { itemToPin = item }, modifier = Modifier.size(32.dp)) { VoidIcon() }
                            }
                        }
                    }
                }
            }
            HorizontalDivider(
                modifier = Modifier.padding(vertical = 12.dp),
                color = Color.White.copy(alpha = 0.1f)
            )

            Column(modifier = Modifier.fillMaxWidth()) {
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                    Text("SUBTOTAL", color = Color.White.copy(alpha = 0.5f), fontSize = 12.sp, fontWeight = FontWeight.Bold)
                    // order.total is treated as VAT-inclusive at 20%. For example, a total of
                    // 12.00 gives a subtotal of 10.00 and VAT of 2.00.
                    val subtotal = order.total / 1.2
                    Text("£${String.format(Locale.UK, "%.2f", subtotal)}", color = Color.White.copy(alpha = 0.5f), fontSize = 12.sp)
                }
                Row(modifier = Modifier.fillMaxWidth().padding(top = 4.dp), horizontalArrangement = Arrangement.SpaceBetween) {
                    Text("VAT (20%)", color = Color.White.copy(alpha = 0.5f), fontSize = 12.sp, fontWeight = FontWeight.Bold)
                    // VAT is taken as the remainder of the total rather than as 20% of the
                    // subtotal, so the two unrounded figures add back to order.total. Each is then
                    // rounded to two decimals on its own.
                    val vat = order.total - (order.total / 1.2)
                    Text("£${String.format(Locale.UK, "%.2f", vat)}", color = Color.White.copy(alpha = 0.5f), fontSize = 12.sp)
                }
                Spacer(modifier = Modifier.height(12.dp))

                GlassPanel(
                    modifier = Modifier.fillMaxWidth(),
                    tintColor = Color.Black,
                    tintAlpha = 0.5f,
                    cornerRadius = 16.dp
                ) {
                    Row(modifier = Modifier.padding(16.dp), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                        Column {
                            Text("TOTAL AMOUNT", color = Color.White.copy(alpha = 0.8f), fontSize = 12.sp, fontWeight = FontWeight.Black)
                            // The discount dialog opens from the small icon under the total label.
                            // The total shown beside it is read straight from order.total.
                            IconButton(onClick = { showDiscountDialog = true }, modifier = Modifier.size(24.dp).padding(top = 4.dp)) {
                                DiscountIcon()
                            }
                        }
                        Text("£${String.format(Locale.UK, "%.2f", order.total)}", color = Color(0xFF00E676), style = MaterialTheme.typography.headlineLarge, fontWeight = FontWeight.Black)
                    }
                }
            }
            Spacer(modifier = Modifier.height(16.dp))

            // The park button and its spacer appear only in tab mode, pushing the bottom row down
            // by their height.
            if (isTabMode) {
                GlassButton(onClick = onParkTab, modifier = Modifier.fillMaxWidth().height(60.dp), tintColor = Color(0xFF5AC8FA)) { 
                    ParkTabLabel()
                }
                Spacer(modifier = Modifier.height(8.dp))
            }

            // The weights 1 : 1.2 : 2 split the row's width after the two 8dp gaps, giving
            // checkout the widest button.
            Row(modifier = Modifier.height(65.dp).fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                GlassButton(
                    onClick = onClear, 
                    modifier = Modifier.weight(1f).fillMaxHeight(), 
                    tintColor = Color(0xFFFF3A30), 
                    cornerRadius = 50.dp
                ) { ClearLabel() }

                // The drawer button calls the view model directly and does not depend on the
                // order's contents.
                GlassButton(
                    onClick = { viewModel.openDrawerNow() }, 
                    modifier = Modifier.weight(1.2f).fillMaxHeight(), 
                    tintColor = Color(0xFF34C759), 
                    cornerRadius = 50.dp
                ) { DrawerLabel() }

                // Checkout is enabled only when at least one item has no void reason, so an empty
                // order or one with every item voided cannot be checked out. The clear button has
                // no such condition.
                GlassButton(
                    onClick = onCheckout, 
                    modifier = Modifier.weight(2f).fillMaxHeight(), 
                    tintColor = colors.accent, 
                    enabled = order.items.any { it.voidedReason == null }, 
                    cornerRadius = 50.dp
                ) { CheckoutLabel() }
            }
        }
    }
}
