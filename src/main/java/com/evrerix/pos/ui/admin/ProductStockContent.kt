/*
 * Renders a stock card for one product: its name, its stock level in barrels and pints, halves,
 * bottles and measures, or plain units, an optional forecast line, and controls that change the
 * stock. Every control reports a change through onAddStock with the product name and a signed
 * amount. The card keeps no stock count of its own, so the shown figures change only when the
 * caller recomposes it with a new stock value. The viewModel supplies only the low-stock threshold
 * and the days-left forecast, and the typed custom amount is the only local state.
 */
package com.evrerix.pos.ui.admin

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.evrerix.pos.R
import com.evrerix.pos.data.Product
import com.evrerix.pos.ui.POSViewModel

import java.util.Locale

/**
 * The stock value is read in the product's own base unit: halves for half products, pints for pint
 * products, measures for spirits, and otherwise whatever product.unit names.
 */
class ProductStockContent(
    private val product: Product,
    private val stock: Double,
    private val viewModel: POSViewModel,
    private val onAddStock: (String, Double) -> Unit,
    private val haptic: HapticFeedback
) {
    /**
     * Runs as a composable extension on ColumnScope, so it must be invoked from inside a column
     * during composition.
     */
    @Composable
    fun ColumnScope.invoke() {
        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start, modifier = Modifier.padding(16.dp)) {
            // A product counts as half if its unit contains "half" or its name contains "Half",
            // both checked ignoring case.
            val isHalf =
                product.unit.lowercase().contains("half") || product.name.contains("Half", ignoreCase = true)
            // A half unit is never treated as a full pint
            val isPint =
                product.unit.lowercase().contains("pint") && !isHalf

            androidx.compose.foundation.layout.Row(verticalAlignment = Alignment.CenterVertically) {
                if (isPint || isHalf) {
                    // Only pint and half products get an icon: pint_full for a pint and pint_half
                    // for a half.
                    Image(modifier = Modifier.size(40.dp), painter = painterResource(id = if (isPint) R.drawable.pint_full else R.drawable.pint_half), contentDescription = null)
                    androidx.compose.foundation.layout.Spacer(modifier = Modifier.width(12.dp))
                }
                // The removal of "Half" and "Pint" is case-sensitive, so "Pint Lager" becomes
                // "LAGER", while a lowercase "half" stays in the title.
                Text(
                    text = product.name.replace("Half", "").replace("Pint", "").trim().uppercase(),
                    color = Color.White,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Black
                )
            }
            androidx.compose.foundation.layout.Spacer(modifier = Modifier.height(12.dp))

            val displayText = when {
                isPint || isHalf -> {
                    // Halves are turned into pints at two per pint, and a barrel is 88 pints. For
                    // example, 200 pints gives 2 barrels with 24 left over. 181 halves gives 90.5
                    // pints, which shows as "181 Halfs (1 Barrels)".
                    val pintsValue = if (isHalf) stock * 0.5 else stock
                    val barrels = (pintsValue / 88).toInt()
                    val remainingPintsRaw = pintsValue % 88
                    // A whole remainder prints with no decimals, and a fractional one prints with
                    // one decimal. Locale.UK keeps the separator a dot, so 100.5 pints shows "1
                    // Barrels (12.5 Pints)".
                    val remainingPints = if (remainingPintsRaw % 1.0 == 0.0) {
                        remainingPintsRaw.toInt().toString()
                    } else {
                        String.format(Locale.UK, "%.1f", remainingPintsRaw)
                    }
                    if (isHalf) "${stock.toInt()} Halfs ($barrels Barrels)"
                    else "$barrels Barrels ($remainingPints Pints)"
                }
                // A bottle is 28 measures, so 60 measures shows "2 Bottles (4 Measures)". toInt
                // truncates toward zero, and % keeps the sign of the stock, so negative stock
                // shows negative parts.
                product.categoryId.lowercase() == "spirits" ->
                    "${(stock / 28).toInt()} Bottles (${(stock % 28).toInt()} Measures)"
                else -> "${stock.toInt()} ${product.unit}s"
            }
            // Stock under 10 turns the text red. The limit is in base units, so it means 10 pints
            // or 10 measures, not 10 barrels or bottles.
            Text(
                text = displayText,
                color = if (stock < 10) Color(0xFFFF3B30) else Color.White.copy(alpha = 0.7f),
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold
            )

            // Predictive Stock Forecasting
            val threshold = viewModel.getThresholdForProduct(product)
            // The forecast line appears only when stock is under the viewModel's threshold and
            // calculateForecast returns a value.
            if (stock < threshold) {
                val forecast = viewModel.calculateForecast(product)
                if (forecast != null) {
                    // Truncating means 1.9 days reads as "LAST DAY REMAINING!" and 0.5 days reads
                    // as "OUT OF STOCK".
                    val daysLeft = forecast.toInt()
                    val forecastText = when {
                        daysLeft <= 0 -> "OUT OF STOCK"
                        daysLeft == 1 -> "LAST DAY REMAINING!"
                        else -> "FORECAST: ~$daysLeft DAYS LEFT"
                    }
                    Text(
                        text = forecastText,
                        color = if (daysLeft <= 2) Color(0xFFFF9500) else Color(0xFF34C759),
                        fontSize = 11.sp,
                        fontWeight = FontWeight.Black,
                        modifier = Modifier.padding(top = 4.dp)
                    )
                }
            }

            androidx.compose.foundation.layout.Spacer(modifier = Modifier.height(16.dp))
            androidx.compose.foundation.layout.Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                // The quick-add amount is one container in base units: 88 for a pint product, 28
                // for spirits, and 1.0 for halves and plain units.
                Button(
                    onClick = { onAddStock(product.name, if (isHalf) 1.0 else if (isPint) 88.0 else if (product.categoryId.lowercase() == "spirits") 28.0 else 1.0) },
                    modifier = Modifier.height(36.dp),
                    shape = RoundedCornerShape(18.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = Color.White.copy(alpha = 0.1f)),
                    contentPadding = PaddingValues(horizontal = 8.dp, vertical = 4.dp)
                ) {
                    // The label branches follow the same product checks as the add amount, so keep
                    // the two in step when adding a product type.
                    when {
                        isPint ->
                            Text(
                                text = "+1 BARREL / 88",
                                fontSize = 11.sp,
                                fontWeight = FontWeight.Black,
                                maxLines = 2,
                                textAlign = TextAlign.Center,
                                lineHeight = 12.sp
                            )
                        isHalf ->
                            Text(
                                text = "+1 HALF / 0.5",
                                fontSize = 11.sp,
                                fontWeight = FontWeight.Black
                            )
                        product.categoryId.lowercase() == "spirits" ->
                            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                                Text("+1 BOTTLE", fontSize = 9.sp, fontWeight = FontWeight.Black)
                                Text("+1 MEASURE", fontSize = 11.sp, fontWeight = FontWeight.Black)
                            }
                        else ->
                            Text(
                                text = "+1 ${product.unit.uppercase()}",
                                fontSize = 11.sp,
                                fontWeight = FontWeight.Black
                            )
                    }
                }

                androidx.compose.foundation.layout.Row(verticalAlignment = Alignment.CenterVertically) {
                    // The minus button removes half a unit for half products and one otherwise.
                    // Nothing here stops the stock going below zero, which is left to onAddStock.
                    IconButton(onClick = { onAddStock(product.name, if (isHalf) -0.5 else -1.0) }, modifier = Modifier.size(32.dp)) {
                        Icon(Icons.Default.Remove, contentDescription = null)
                    }
                    // This count is truncated, so 12.5 shows as 12, while the display line above
                    // keeps the fraction.
                    Text(
                        text = stock.toInt().toString(),
                        color = Color.White,
                        fontWeight = FontWeight.Black,
                        modifier = Modifier.padding(horizontal = 8.dp)
                    )
                    // The plus button mirrors the minus button: 0.5 for halves and 1.0 for
                    // everything else.
                    IconButton(onClick = { onAddStock(product.name, if (isHalf) 0.5 else 1.0) }, modifier = Modifier.size(32.dp)) {
                        Icon(Icons.Default.Add, contentDescription = null)
                    }
                }
            }
            androidx.compose.foundation.layout.Spacer(modifier = Modifier.height(12.dp))
            // The typed text is remembered across recompositions and is cleared only after a valid
            // amount is sent.
            var customValue by remember { mutableStateOf("") }
            androidx.compose.foundation.layout.Row(verticalAlignment = Alignment.CenterVertically) {
                OutlinedTextField(
                    value = customValue,
                    onValueChange = { customValue = it },
                    modifier = Modifier.weight(1f).height(50.dp),
                    placeholder = { Text("Amount") },
                    singleLine = true,
                    colors = OutlinedTextFieldDefaults.colors(
                        unfocusedTextColor = Color.White,
                        focusedTextColor = Color.White,
                        unfocusedBorderColor = Color.White.copy(alpha = 0.2f),
                        focusedBorderColor = Color.White.copy(alpha = 0.4f)
                    ),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    shape = RoundedCornerShape(12.dp)
                )
                androidx.compose.foundation.layout.Spacer(modifier = Modifier.width(8.dp))
                // Any amount that parses and is not zero is passed on unscaled, negatives
                // included. So "2" on a pint product adds 2 pints, not 2 barrels.
                Button(
                    onClick = {
                        val amount = customValue.toDoubleOrNull()
                        if (amount != null && amount != 0.0) {
                            onAddStock(product.name, amount)
                            customValue = ""
                        } else {
                            // Blank, non-numeric or zero input sends nothing. It gives a
                            // long-press vibration and keeps the text so it can be corrected.
                            haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                        }
                    },
                    modifier = Modifier.height(40.dp),
                    shape = RoundedCornerShape(20.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF007AFF))
                ) {
                    // The label stays "ADD" even though a negative amount lowers the stock.
                    Text("ADD", fontSize = 12.sp, fontWeight = FontWeight.Black, color = Color.White)
                }
            }
        }
    }
}
