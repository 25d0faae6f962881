/*
 * Suspend callback run after a factory reset that sets up default staff, reloads data, reports,
 * time logs and stock levels, then logs out and recounts pending syncs.
 */
package com.evrerix.pos.ui

import kotlinx.coroutines.CoroutineScope

class FactoryResetCompletion(
    private val model: POSViewModel,
) : suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(scope: CoroutineScope) {
        model.setupDefaultStaff()
        model.loadData()
        model.loadDailyReport()
        model.loadZReports()
        model.loadTimeLogs()
        model.loadStockLevels()
        // The session ends logged out as a worker with no current staff.
        model.loggedIn = false
        model.currentUserRole = UserRole.WORKER
        model.currentStaff = null
        model.updatePendingSyncCount()
    }
}
