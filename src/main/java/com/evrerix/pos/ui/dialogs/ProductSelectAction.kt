/*
 * A click action that, when run, stores its product as the selected product in the shared state.
 */
package com.evrerix.pos.ui.dialogs

import androidx.compose.runtime.MutableState
import com.evrerix.pos.data.Product

class ProductSelectAction(private val product: Product, private val selectedProduct: MutableState<Product?>) : () -> Unit {
    override fun invoke() {
        selectedProduct.value = product
    }
}
