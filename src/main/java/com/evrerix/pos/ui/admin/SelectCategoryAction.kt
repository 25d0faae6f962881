/*
 * Click handler that makes its category the selected one by writing the category id into shared
 * nullable state. Clicking again writes the same id again.
 */
package com.evrerix.pos.ui.admin

import androidx.compose.runtime.MutableState
import com.evrerix.pos.data.Category

internal class SelectCategoryAction(
    private val category: Category,
    private val selectedCategoryId: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        setSelectedCategoryId(selectedCategoryId, category.id)
    }
}

/**
 * The id is non-null, so this path never clears the selection back to null.
 */
internal fun setSelectedCategoryId(state: MutableState<String?>, id: String) { state.value = id }
