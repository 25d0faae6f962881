/*
 * Draws the top bar of the POS screen as one horizontal row, reading all its state from a
 * POSViewModel: a drawer toggle, connection badges, a clickable logo and a strip of staff buttons.
 * Which connection badge appears depends on two model flags, isFirebaseConnected and
 * isOfflineMode. Tapping a staff card passes that member's name to selectStaff, together with the
 * model's staff-change and shift-change callbacks. staffCardContent draws the name inside each
 * card.
 */
package com.evrerix.pos.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CloudOff
import androidx.compose.material.icons.filled.CloudSync
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material3.DrawerState
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.evrerix.pos.R
import com.evrerix.pos.data.Staff
import com.evrerix.pos.ui.components.glassEffect
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Lays out the header row. On compact screens the staff strip is replaced by a weighted spacer, so
 * the row still fills the full width.
 */
@Composable
fun POSScreenHeader(isCompact: Boolean, showMenu: Boolean, scope: CoroutineScope, drawerState: DrawerState, model: POSViewModel) {
    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
        if (isCompact || showMenu) {
            // Opening and closing the drawer are suspending calls, so they run in the supplied
            // scope. Each tap switches the drawer to the opposite state.
            IconButton(onClick = { scope.launch { if (drawerState.isClosed) drawerState.open() else drawerState.close() } }) {
                Icon(Icons.Default.Menu, "Menu", tint = Color.White)
            }
        }

        // While disconnected, a red badge shows the number of changes still queued, taken from
        // pendingSyncCount.
        if (!model.isFirebaseConnected) {
            Row(
                modifier = Modifier.padding(end = 12.dp).glassEffect(Color.Red, 0.2f, 8.dp).padding(horizontal = 8.dp, vertical = 4.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Icon(Icons.Default.CloudOff, contentDescription = "Offline", modifier = Modifier.size(16.dp), tint = Color.Red)
                Spacer(Modifier.width(6.dp))
                Text("OFFLINE (${model.pendingSyncCount} WAITING)", color = Color.Red, fontSize = 11.sp, fontWeight = FontWeight.Black)
            }
        }

        Image(painter = painterResource(id = R.drawable.top_logo), contentDescription = "Logo", modifier = Modifier.height(60.dp).padding(end = 12.dp).clickable { model.onLogoClick() })

        // A dimmed sync icon shows only when offline mode is on while the connection is up.
        if (model.isOfflineMode && model.isFirebaseConnected) {
            Icon(Icons.Default.CloudSync, contentDescription = "Syncing...", modifier = Modifier.size(18.dp).padding(end = 4.dp), tint = Color.Yellow.copy(alpha = 0.7f))
        }

        if (!isCompact) {
            Row(modifier = Modifier.weight(1f), horizontalArrangement = Arrangement.spacedBy(4.dp), verticalAlignment = Alignment.Top) {
                // Super-admins and the built-in admin accounts are only listed when their buttons are enabled
                val staffToShow = model.allStaff.filter {
                    when(it.role) {
                        UserRole.SUPER_ADMIN -> model.showSuperAdminButton
                        // Admins with any other name are listed whatever the flag says.
                        UserRole.ADMIN -> if (it.name == "Admin" || it.name == "Sam") model.showAdminButton else true
                        else -> true
                    }
                }
                .sortedWith(compareByDescending<Staff> { if (it.name == "Sam") 2 else if (it.name == "Admin") 1 else 0 }
                    .thenByDescending { if (it.name == "Sam") 1 else 0 }
                    .thenBy { it.name })
                .take(7)
                // The list is sorted before this loop: the two reserved admin names come first in
                // fixed order, then everyone else alphabetically, and only the first seven are
                // kept. For example, Zoe, Admin and Bob plus the other reserved name come out as
                // that name, Admin, Bob, Zoe.
                staffToShow.forEach { member ->
                    val isSelected = model.currentStaff == member.name
                    // Both admin tiers share one red, managers are blue and workers are green.
                    val color = when(member.role) {
                        UserRole.SUPER_ADMIN -> Color(0xFFFF3B30)
                        UserRole.ADMIN -> Color(0xFFFF3B30)
                        UserRole.MANAGER -> Color(0xFF007AFF)
                        UserRole.WORKER -> Color(0xFF4CAF50)
                    }
                    
                    // A card counts as selected when its name matches currentStaff, so selection
                    // follows the name rather than the record. A selected card fills with its role
                    // colour and gets a 3dp white border. Other cards stay translucent with a
                    // faint outline in the role colour, and every card is 80 to 115dp wide.
                    Surface(
                        modifier = Modifier.height(48.dp).widthIn(min = 80.dp, max = 115.dp).clickable { selectStaff(model.onCurrentStaffChange, member.name, model.onShiftChange) },
                        shape = RoundedCornerShape(12.dp),
                        color = if (isSelected) color else Color.White.copy(alpha = 0.15f), 
                        border = if(isSelected) BorderStroke(3.dp, Color.White) else BorderStroke(1.dp, color.copy(alpha = 0.4f))
                    ) {
                        staffCardContent(isSelected, member, color)
                    }
                }
            }
        } else {
            Spacer(Modifier.weight(1f))
        }
    }
}

/**
 * Declared on RowScope so the name box can take weight(1f).
 */
@Composable
fun RowScope.staffCardContent(isSelected: Boolean, member: Staff, color: Color) {
    // Low-density screens get smaller text: a density of 1.0 gives 8sp and a density of 2.0 gives
    // 10sp. Line height stays at 10sp either way, and names wrap to at most two lines before being
    // cut with an ellipsis.
    val ultraFineFontSize = if (LocalDensity.current.density < 1.1f) 8.sp else 10.sp
    Box(modifier = Modifier.weight(1f).fillMaxHeight(), contentAlignment = Alignment.Center) {
        // White text is used only on the selected card, where it sits on the role-colour fill.
        Text(text = member.name.uppercase(), color = if (isSelected) Color.White else color, fontWeight = FontWeight.Black, fontSize = ultraFineFontSize, maxLines = 2, overflow = TextOverflow.Ellipsis, lineHeight = 10.sp, textAlign = TextAlign.Center)
    }
}
