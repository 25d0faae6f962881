/*
 * Writes new values into Compose MutableState holders and supplies the bold payment button label.
 */
package com.evrerix.pos.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.font.FontWeight
import com.evrerix.pos.data.Product

/**
 * Assigning value makes Compose recompose readers of this state; null is stored unchanged.
 */
private fun setProductState(state: MutableState<Product?>, product: Product?) { state.value = product }
/**
 * Internal, unlike the product setter, so other files in the module can call it.
 */
internal fun setStringState(state: MutableState<String>, s: String) { state.value = s }
// Button content: label switches once the payment is finished.
@Composable private fun RowScope.CloseOrCancelLabel(closing: Boolean) { Text(if (closing) "CLOSE" else "CANCEL PAYMENT", fontWeight = FontWeight.Bold) }
