package com.evrerix.pos.data

/**
 * A menu category. The parsers use the category name as its id.
 */
data class Category(val id: String, val name: String)
