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
    val memberPrice: Double? = null
)
