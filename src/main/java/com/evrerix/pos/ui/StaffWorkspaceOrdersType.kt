/*
 * A Firebase database type indicator for reading a generic List<Order> value.
 */
package com.evrerix.pos.ui

import com.google.firebase.database.GenericTypeIndicator
import com.evrerix.pos.data.Order

internal class StaffWorkspaceOrdersType : GenericTypeIndicator<List<Order>>()
