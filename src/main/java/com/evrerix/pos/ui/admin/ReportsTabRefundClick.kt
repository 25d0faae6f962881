/*
 * Click handler for a transaction's refund action: after a long-press haptic buzz it stores the
 * captured transaction in the shared txToRefund state, and it performs no refund itself.
 */
package com.evrerix.pos.ui.admin

import androidx.compose.runtime.MutableState
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import com.evrerix.pos.data.Transaction

internal class ReportsTabRefundClick(
    private val haptic: HapticFeedback,
    private val tx: Transaction,
    private val txToRefund: MutableState<Transaction?>,
) : () -> Unit {
    override fun invoke() {
        haptic.performHapticFeedback(HapticFeedbackType.LongPress)
        txToRefund.value = tx
    }
}
