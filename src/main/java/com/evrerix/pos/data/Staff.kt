/*
 * Holds a staff member's name, PIN, optional fob ID and role.
 */
package com.evrerix.pos.data

import com.evrerix.pos.ui.UserRole

data class Staff(val name: String, val pin: String = "1234", val fobId: String? = null, val role: UserRole = UserRole.WORKER)
