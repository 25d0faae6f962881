package com.evrerix.pos.data

/**
 * Every field has a default, so Product() builds an empty placeholder, as OrderItem's default
 * uses.
 */
data class Product(
    val id: String = "",
    val name: String = "",
    val price: Double = 0.0,
    val categoryId: String = "",
    val subCategory: String? = null,
    val unit: String = "each",
    val modifierPrice: Double? = null,
    val memberPrice: Double? = null,
    val isRtp: Boolean = false,
    val lowStockThreshold: Double? = null
) {
    /**
     * The menu parsers' column names: the off price is the member price and the qty-plus price
     * is the double-up (modifier) price.
     */
    constructor(id: String, name: String, price: Double, categoryName: String, subcategory: String?, measure: String, offPrice: Double?, qtyPlus: Double?) :
        this(id, name, price, categoryId = categoryName, subCategory = subcategory, unit = measure, modifierPrice = qtyPlus, memberPrice = offPrice)
}
