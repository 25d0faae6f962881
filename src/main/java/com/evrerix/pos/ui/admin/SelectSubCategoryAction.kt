/*
 * Click handler that selects its sub-category by writing the sub-category string into shared
 * nullable state.
 */
package com.evrerix.pos.ui.admin

import androidx.compose.runtime.MutableState

internal class SelectSubCategoryAction(
    private val sub: String,
    private val selectedSubCategory: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        setSelectedSubCategory(selectedSubCategory, sub)
    }
}

/**
 * Takes a non-null value, so this path never resets the selection to null.
 */
internal fun setSelectedSubCategory(state: MutableState<String?>, sub: String) { state.value = sub }
