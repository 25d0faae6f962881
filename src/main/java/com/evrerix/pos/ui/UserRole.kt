/*
 * Four user roles, declared in order from WORKER to SUPER_ADMIN.
 */
package com.evrerix.pos.ui

enum class UserRole {
    WORKER, MANAGER, ADMIN, SUPER_ADMIN
}
