/*
 * A closed set of screen states: loading, success, or an error with a message.
 */
package com.evrerix.pos.ui

sealed class UIState {
    object Loading : UIState()
    data class Error(val message: String) : UIState()
    object Success : UIState()
}
