/*
 * Passes result unchanged to the onComplete callback.
 */
package com.evrerix.pos.ui

internal fun completePrintWorkSheet(onComplete: (String) -> Unit, result: String) {
    onComplete(result)
}
