/*
 * Rounds amounts to two decimals, both as an extension and as a plain function.
 */
package com.evrerix.pos.data

/**
 * Rounds the value to two decimal places.
 */
fun Double.roundTo2Decimals(): Double {
    // rint rounds halves to even, so 0.125 becomes 0.12.
    return Math.rint(this * 100.0) / 100.0
}

/**
 * JvmName keeps both functions from compiling to the same static JVM signature.
 */
@JvmName("roundTo2DecimalsOf")
fun roundTo2Decimals(value: Double): Double = value.roundTo2Decimals()
