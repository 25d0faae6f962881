/*
 * Plain value holder for one log record's level, tag, message and original string.
 */
package com.evrerix.pos.ui.dialogs

data class LogEntry(
    val level: String,
    val tag: String,
    val message: String,
    val original: String
)
