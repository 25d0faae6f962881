/*
 * Records one time-log entry: staff name, timestamp and entry type.
 */
package com.evrerix.pos.data

data class TimeLog(val staffName: String, val timestamp: Long, val type: String)
