/*
 * Suspend callback that adopts a merchant code on the model, saves it to shared preferences, and
 * reports that readers are being fetched.
 */
package com.evrerix.pos.ui

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope

class FetchSumUpMerchantApplied(
    private val model: POSViewModel,
    private val code: Ref.ObjectRef<String>,
) : suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(scope: CoroutineScope) {
        // Reads the holder's element when this runs, not when the object is built.
        model.sumUpMerchantCode = code.element
        model.sharedPrefs.edit().putString("sumup_merchant_code", code.element).apply()
        model.connectivityStatus = "Using Merchant ${code.element}. Fetching Readers..."
    }
}
