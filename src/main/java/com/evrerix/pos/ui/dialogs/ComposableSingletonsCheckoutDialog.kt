/*
 * Holds shared composable lambdas that supply the labels and button contents for a checkout
 * dialog's payment and cancel actions. Each is created once as a property of the object, so
 * callers pass the same instance to slots instead of building a new lambda on each use. Most take
 * a RowScope receiver, matching slots such as a button's content. cashReceivedTitle takes none, so
 * it fits a slot that expects a plain composable.
 */
package com.evrerix.pos.ui.dialogs

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CreditCard
import androidx.compose.material.icons.filled.Payments
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal object ComposableSingletonsCheckoutDialog {
    /**
     * White text in the heaviest weight at 20 sp; reader136Label below differs only in its text.
     */
    val reader154Label: @Composable (RowScope.() -> Unit) = {
        Text(
            text = "READER 154",
            fontWeight = FontWeight.Black,
            fontSize = 20.sp,
            color = Color.White
        )
    }

    val reader136Label: @Composable (RowScope.() -> Unit) = {
        Text(
            text = "READER 136",
            fontWeight = FontWeight.Black,
            fontSize = 20.sp,
            color = Color.White
        )
    }

    /**
     * At 14 sp and with white at half alpha, this cancel label is smaller and fainter than the
     * reader labels.
     */
    val cancelLabel: @Composable (RowScope.() -> Unit) = {
        Text(
            text = "CANCEL",
            fontWeight = FontWeight.Black,
            fontSize = 14.sp,
            color = Color.White.copy(alpha = 0.5f)
        )
    }

    /**
     * With no RowScope receiver, this can go in a slot taking a plain composable, such as a dialog
     * title; the amount it names is in pounds sterling.
     */
    val cashReceivedTitle: @Composable (() -> Unit) = {
        Text(
            text = "CASH RECEIVED (£)",
            fontWeight = FontWeight.Black,
            color = Color.White
        )
    }

    /**
     * The inner Row centres the icon and the text on each other vertically, whatever alignment the
     * enclosing row uses for its children.
     */
    val cashButtonContent: @Composable (RowScope.() -> Unit) = {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // contentDescription is null, so screen readers skip the icon and rely on the CASH
            // text beside it.
            Icon(
                imageVector = Icons.Filled.Payments,
                contentDescription = null,
                modifier = Modifier.size(32.dp),
                tint = Color.Black
            )
            // A 12 dp gap separates the icon from the label; the card content uses the same
            // spacing.
            Spacer(modifier = Modifier.width(12.dp))
            Text(
                text = "CASH",
                fontWeight = FontWeight.Black,
                fontSize = 22.sp,
                color = Color.Black
            )
        }
    }

    /**
     * Same layout as cashButtonContent, with the credit card icon and white instead of black for
     * both the icon tint and the text.
     */
    val cardButtonContent: @Composable (RowScope.() -> Unit) = {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Icon(
                imageVector = Icons.Filled.CreditCard,
                contentDescription = null,
                modifier = Modifier.size(32.dp),
                tint = Color.White
            )
            Spacer(modifier = Modifier.width(12.dp))
            Text(
                text = "CARD",
                fontWeight = FontWeight.Black,
                fontSize = 22.sp,
                color = Color.White
            )
        }
    }

    /**
     * Red text at 14 sp sets this apart from cancelLabel, which uses faded white at the same size.
     */
    val cancelTransactionLabel: @Composable (RowScope.() -> Unit) = {
        Text(
            text = "CANCEL TRANSACTION",
            color = Color.Red,
            fontWeight = FontWeight.Black,
            fontSize = 14.sp
        )
    }
}
