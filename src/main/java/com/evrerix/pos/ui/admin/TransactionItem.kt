/*
 * Renders one transaction from a list as a card for a lazy list item. The instance holds the list,
 * haptic feedback and a shared refund-selection state, and each invoke call passes them on for a
 * single index.
 */
package com.evrerix.pos.ui.admin

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.unit.dp

import com.evrerix.pos.data.Transaction

class TransactionItem(
    private val items: List<Transaction>,
    private val haptic: HapticFeedback,
    private val txToRefund: MutableState<Transaction?>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, or the list access throws IndexOutOfBoundsException.
        val transaction = items[index]
        // Refunded transactions get a translucent red background, and all others a faint white
        // one.
        Card(
            modifier = Modifier.fillMaxWidth().padding(4.dp),
            colors = CardDefaults.cardColors(containerColor = if(transaction.isRefunded) Color.Red.copy(alpha=0.15f) else Color.White.copy(alpha=0.08f)),
            border = BorderStroke(1.dp, Color.White.copy(alpha=0.1f))
        ) {
            // The same MutableState object is passed down, so any value set through it is seen by
            // whoever created it.
            TransactionCardContent(transaction, haptic, txToRefund)
        }
    }
}
