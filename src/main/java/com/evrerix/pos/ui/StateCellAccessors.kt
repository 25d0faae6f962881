/*
 * Provides private accessors that each take a Compose state cell from the caller and either assign
 * or return its value, so no state lives in this file itself. Each setter pairs with a getter over
 * the same cell type: Boolean flags for most, and one getter for a Product cell.
 */
package com.evrerix.pos.ui

import androidx.compose.runtime.MutableState
import com.evrerix.pos.data.Product

// Small private helpers that read and write Compose state cells: Boolean flags and the selected Product.

private fun setToggle17(state: MutableState<Boolean>, value: Boolean) {
    // Writing value goes through the Compose snapshot system, so composables that read this cell
    // get scheduled to recompose. With the default structural equality policy, writing an equal
    // value changes nothing.
    state.value = value
}

private fun isToggle19(state: MutableState<Boolean>): Boolean {
    // Reading value inside composition registers that scope as a reader, so a later setter call on
    // the same cell invalidates it.
    return state.value
}

private fun setToggle20(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun isToggle22(state: MutableState<Boolean>): Boolean {
    return state.value
}

private fun setToggle23(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun isToggle25(state: MutableState<Boolean>): Boolean {
    return state.value
}

private fun setToggle26(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun isToggle28(state: MutableState<Boolean>): Boolean {
    return state.value
}

private fun setToggle29(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun isToggle31(state: MutableState<Boolean>): Boolean {
    return state.value
}

private fun setToggle32(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun isToggle34(state: MutableState<Boolean>): Boolean {
    return state.value
}

private fun setToggle35(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun isToggle37(state: MutableState<Boolean>): Boolean {
    return state.value
}

private fun setToggle38(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun isToggle40(state: MutableState<Boolean>): Boolean {
    return state.value
}

private fun setToggle41(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

/**
 * The cell type is non-nullable, so the cell must already hold a Product before this is read.
 */
private fun selectedProduct43(state: MutableState<Product>): Product {
    return state.value
}

private fun isToggle46(state: MutableState<Boolean>): Boolean {
    return state.value
}

private fun setToggle47(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}
