package com.evrerix.pos.ui.dialogs

import com.evrerix.pos.data.Product

// Default content type: no item declares one.
object WastageItemsNoContentType : (Product) -> Nothing? {
    /**
     * Null for every product puts all rows in one reuse group.
     */
    override fun invoke(item: Product): Nothing? = null
}
