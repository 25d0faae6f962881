/*
 * Shows the staff list from the view model and lets the user add members or set a new PIN through
 * two dialogs. StaffTab holds the only screen state, which decides which dialog is open.
 * StaffListItem draws one row and passes its delete and reset taps back up. Each dialog keeps its
 * own text fields and hands the entered values to a confirm callback. StaffTab then calls
 * addStaffDetail on the view model and clears its state, which closes the dialog. Deletion calls
 * removeStaff directly, with no dialog.
 */
package com.evrerix.pos.ui.admin

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.ListItemDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.evrerix.pos.data.Staff
import com.evrerix.pos.ui.POSViewModel
import com.evrerix.pos.ui.UserRole

@Composable
fun StaffTab(viewModel: POSViewModel) {
    // Only these two values hold screen state. staffToEdit also acts as the open flag for the
    // reset dialog, which shows whenever it is non-null.
    var showAddDialog by remember { mutableStateOf(false) }
    var staffToEdit by remember { mutableStateOf<Staff?>(null) }

    Column(modifier = Modifier.padding(16.dp)) {
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
            Text("Staff Management", color = Color.White, fontWeight = FontWeight.Black, style = MaterialTheme.typography.headlineMedium)
            // The button only sets showAddDialog. The dialog itself is composed after the Column,
            // outside the list.
            Button(onClick = { showAddDialog = true }, colors = ButtonDefaults.buttonColors(containerColor = Color.White.copy(0.1f)), content = ComposableSingletonsStaffTab.addStaffButtonContent)
        }
        Spacer(modifier = Modifier.height(16.dp))
        LazyColumn(modifier = Modifier.fillMaxSize()) {
            // Each row's callbacks are remembered per staff entry, so StaffListItem gets the same
            // lambda instances across recompositions until that entry or the view model changes.
            // Deletion identifies the member by name alone.
            items(viewModel.allStaff) { staff ->
                val onDelete = remember(viewModel, staff) {
                    { viewModel.removeStaff(staff.name) }
                }
                // This only stores the entry. The PIN is written later, when the reset dialog is
                // confirmed.
                val onResetPin = remember(staff) {
                    { staffToEdit = staff }
                }
                StaffListItem(
                    staff = staff,
                    onDelete = onDelete,
                    onResetPin = onResetPin
                )
                HorizontalDivider()
            }
        }
    }

    if (showAddDialog) {
        // New staff are always added with a null fob id. Closing the dialog right after the call
        // drops its remembered fields, so the next opening starts empty.
        AddStaffDialog(onDismiss = { showAddDialog = false }, onConfirm = { name, pin, role ->
            viewModel.addStaffDetail(
                name = name,
                pin = pin,
                fobId = null,
                role = role
            )
            showAddDialog = false
        })
    }

    if (staffToEdit != null) {
        // The reset calls addStaffDetail again with the stored name, fob id and role unchanged,
        // and only the pin replaced. The !! reads happen only while this block is composed or
        // clicked, and that happens only when staffToEdit is non-null.
        ResetPinDialog(
            staff = staffToEdit!!,
            onDismiss = { staffToEdit = null },
            onConfirm = { newPin ->
                viewModel.addStaffDetail(
                    name = staffToEdit!!.name,
                    pin = newPin,
                    fobId = staffToEdit!!.fobId,
                    role = staffToEdit!!.role
                )
                staffToEdit = null
            }
        )
    }
}

@Composable
fun StaffListItem(
    staff: Staff,
    onDelete: () -> Unit,
    onResetPin: () -> Unit
) {
    // The supporting text masks the PIN. A PIN longer than two characters shows four asterisks
    // plus its last two characters, so "123456" appears as "****56". A PIN of two or fewer
    // characters, such as "12", is shown in full.
    ListItem(
        headlineContent = { Text(staff.name.uppercase(), color = Color.White, fontWeight = FontWeight.Black, fontSize = 18.sp) },
        supportingContent = { Text("ROLE: ${staff.role.name} | PIN: ${if (staff.pin.length > 2) "****${staff.pin.takeLast(2)}" else staff.pin}", color = Color.White.copy(alpha = 0.6f)) },
        trailingContent = {
            Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                // The item holds no state of its own. Both icon buttons just call the callbacks
                // the caller passed in.
                IconButton(onClick = onDelete, content = ComposableSingletonsStaffTab.deleteIcon)
                IconButton(onClick = onResetPin, content = ComposableSingletonsStaffTab.resetPinIcon)
            }
        },
        colors = ListItemDefaults.colors(containerColor = Color.Transparent)
    )
}

@Composable
fun AddStaffDialog(onDismiss: () -> Unit, onConfirm: (String, String, UserRole) -> Unit) {
    var name by remember { mutableStateOf("") }
    var pin by remember { mutableStateOf("") }
    // The role starts as WORKER each time the dialog enters composition.
    var selectedRole by remember { mutableStateOf(UserRole.WORKER) }
    // Confirm is both disabled and checked again in onClick. Name and pin must each contain a
    // non-whitespace character, or nothing is sent. The values are passed on untrimmed.
    AlertDialog(onDismissRequest = onDismiss,
        confirmButton = {
            Button(
                onClick = { if (name.isNotBlank() && pin.isNotBlank()) onConfirm(name, pin, selectedRole) },
                enabled = name.isNotBlank() && pin.isNotBlank(),
                content = ComposableSingletonsStaffTab.addStaffConfirmLabel
            )
        },
        dismissButton = { TextButton(onClick = onDismiss, content = ComposableSingletonsStaffTab.addStaffCancelLabel) },
        title = ComposableSingletonsStaffTab.addStaffDialogTitle,
        text = {
            Column {
                OutlinedTextField(value = name, onValueChange = { name = it }, modifier = Modifier.fillMaxWidth(), label = ComposableSingletonsStaffTab.fullNameLabel)
                Spacer(Modifier.height(8.dp))
                OutlinedTextField(value = pin, onValueChange = { pin = it }, modifier = Modifier.fillMaxWidth(), label = ComposableSingletonsStaffTab.loginPinLabel)
                Spacer(Modifier.height(16.dp))
                Text("Assigned Role:", fontWeight = FontWeight.Bold)
                // One radio row is built for every UserRole entry. Tapping either the row or its
                // button selects that role.
                UserRole.entries.forEach { role ->
                    Row(Modifier.fillMaxWidth().clickable { selectedRole = role }.padding(vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
                        RadioButton(selected = (selectedRole == role), onClick = { selectedRole = role })
                        Text(role.name)
                    }
                }
            }
        }
    )
}

@Composable
fun ResetPinDialog(staff: Staff, onDismiss: () -> Unit, onConfirm: (String) -> Unit) {
    var pin by remember { mutableStateOf("") }

    // Unlike the add dialog, this confirm button stays enabled. A blank PIN is ignored and the
    // dialog stays open.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            Button(onClick = { if (pin.isNotBlank()) onConfirm(pin) }, content = ComposableSingletonsStaffTab.updatePinConfirmLabel)
        },
        dismissButton = {
            TextButton(onClick = onDismiss, content = ComposableSingletonsStaffTab.resetPinCancelLabel)
        },
        title = { Text("Reset PIN for ${staff.name}") },
        text = {
            OutlinedTextField(
                value = pin,
                onValueChange = { pin = it },
                modifier = Modifier.fillMaxWidth(),
                label = ComposableSingletonsStaffTab.newPinLabel
            )
        }
    )
}
