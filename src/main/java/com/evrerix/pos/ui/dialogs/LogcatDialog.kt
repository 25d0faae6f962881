/*
 * Shows a full-screen dialog of recent device log lines, read by running logcat and split into
 * LogEntry values. LogcatDialog keeps the parsed list as state, loads it once when the dialog
 * opens and again on each Refresh tap through refreshLogs, and derives a filtered list from the
 * level chips and the SumUp toggle. refreshLogs runs the command on the IO dispatcher, picks a
 * level for each line from its marker, and uses extractTag and extractMessage to split the line.
 * LogItem draws one entry in a color chosen by its level.
 */
package com.evrerix.pos.ui.dialogs

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.VerticalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import java.io.BufferedReader
import java.io.InputStreamReader

@Composable
fun LogcatDialog(onDismiss: () -> Unit) {
    // Holds the last parsed list, newest first; each refresh replaces it as a whole rather than
    // appending to it.
    var rawLogs by remember { mutableStateOf<List<LogEntry>>(emptyList()) }
    // Holds "ALL" or a one-letter code compared against LogEntry.level; the chips below only ever
    // set "ALL", "E" or "W".
    var selectedLevel by remember { mutableStateOf("ALL") }
    var sumUpOnly by remember { mutableStateOf(false) }
    // The scope is tied to this composition, so a refresh still running is cancelled when the
    // dialog leaves the screen.
    val scope = rememberCoroutineScope()
    
    // Load logs once when the dialog opens
    LaunchedEffect(Unit) {
        // The key Unit never changes, so this runs once each time the dialog enters composition.
        refreshLogs { rawLogs = it }
    }

    // Recomputed only when one of the three keys changes. With "E" selected and SumUp on, an "E"
    // entry tagged "SumUpReader" is kept, every "W" entry is dropped, and an "E" entry is dropped
    // unless its tag or message holds "SumUp" or its tag holds "POS".
    val filteredLogs = remember(rawLogs, selectedLevel, sumUpOnly) {
        rawLogs.filter { entry ->
            val levelMatch = selectedLevel == "ALL" || entry.level == selectedLevel
            // All three checks ignore case, so "sumup" and "pos" also match; "POS" is looked for
            // in the tag only.
            val sumUpMatch = !sumUpOnly || 
                             entry.tag.contains("SumUp", true) || 
                             entry.message.contains("SumUp", true) ||
                             entry.tag.contains("POS", true)
            levelMatch && sumUpMatch
        }
    }

    // Turning off the platform default width lets the Surface fill the screen, less its own
    // padding.
    Dialog(onDismissRequest = onDismiss, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Surface(
            modifier = Modifier.fillMaxSize().padding(16.dp),
            shape = RoundedCornerShape(12.dp),
            color = Color(0xFF1C1C1E)
        ) {
            Column(modifier = Modifier.padding(16.dp)) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text("System Logs", color = Color.White, style = MaterialTheme.typography.headlineSmall)
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // refreshLogs suspends, so it runs on the remembered scope; the old list
                        // stays on screen until the new one is delivered.
                        IconButton(onClick = { scope.launch { refreshLogs { rawLogs = it } } }) {
                            Icon(Icons.Default.Refresh, contentDescription = "Refresh", tint = Color.White)
                        }
                        IconButton(onClick = onDismiss) {
                            Icon(Icons.Default.Close, contentDescription = "Close", tint = Color.White)
                        }
                    }
                }

                // Filter Row
                Row(
                    modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The chips behave as a single choice because each one compares the same
                    // selectedLevel state.
                    FilterChip(
                        selected = selectedLevel == "ALL",
                        onClick = { selectedLevel = "ALL" },
                        label = { Text("ALL") }
                    )
                    FilterChip(
                        selected = selectedLevel == "E",
                        onClick = { selectedLevel = "E" },
                        label = { Text("Errors") },
                        colors = FilterChipDefaults.filterChipColors(selectedContainerColor = Color.Red, selectedLabelColor = Color.White)
                    )
                    FilterChip(
                        selected = selectedLevel == "W",
                        onClick = { selectedLevel = "W" },
                        label = { Text("Warnings") },
                        colors = FilterChipDefaults.filterChipColors(selectedContainerColor = Color.Yellow, selectedLabelColor = Color.Black)
                    )
                    
                    VerticalDivider(modifier = Modifier.height(24.dp), color = Color.White.copy(alpha = 0.2f))
                    
                    // Toggles on its own and combines with whichever level chip is selected.
                    FilterChip(
                        selected = sumUpOnly,
                        onClick = { sumUpOnly = !sumUpOnly },
                        label = { Text("SumUp Only") },
                        colors = FilterChipDefaults.filterChipColors(
                            selectedContainerColor = Color(0xFF5AC8FA),
                            selectedLabelColor = Color.Black
                        )
                    )
                }

                // weight(1f) gives the list the height left below the header and filter rows, so
                // the rows scroll inside it.
                LazyColumn(
                    modifier = Modifier.weight(1f).fillMaxWidth().background(Color.Black, RoundedCornerShape(8.dp)).padding(8.dp)
                ) {
                    items(filteredLogs) { entry ->
                        LogItem(entry)
                        HorizontalDivider(color = Color.White.copy(alpha = 0.05f))
                    }
                }
            }
        }
    }
}

@Composable
fun LogItem(entry: LogEntry) {
    // Lines with no recognised marker carry level "?" and fall through to white.
    val color = when (entry.level) {
        "E" -> Color(0xFFFF5252)
        "W" -> Color(0xFFFFD740)
        "I" -> Color(0xFF40C4FF)
        "D" -> Color(0xFFB2FF59)
        "V" -> Color.LightGray
        else -> Color.White
    }
    
    Column(modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Surface(
                color = color.copy(alpha = 0.2f),
                shape = RoundedCornerShape(4.dp),
                modifier = Modifier.padding(end = 8.dp)
            ) {
                Text(
                    text = entry.level,
                    color = color,
                    fontSize = 10.sp,
                    modifier = Modifier.padding(horizontal = 4.dp, vertical = 2.dp),
                    fontWeight = FontWeight.Bold
                )
            }
            // Unrecognised lines, and lines where tag extraction failed, have an empty tag, so no
            // tag text is drawn.
            if (entry.tag.isNotEmpty()) {
                Text(
                    text = entry.tag,
                    color = color.copy(alpha = 0.8f),
                    fontSize = 10.sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = FontFamily.Monospace
                )
            }
        }
        Text(
            text = entry.message,
            color = if (entry.level == "E") color else Color.White,
            fontSize = 12.sp,
            fontFamily = FontFamily.Monospace,
            modifier = Modifier.padding(top = 2.dp),
            lineHeight = 16.sp
        )
    }
}

/**
 * Reads the process output on an IO thread, so the screen stays responsive while logcat runs.
 */
private suspend fun refreshLogs(callback: (List<LogEntry>) -> Unit) = withContext(Dispatchers.IO) {
    // Any exception from starting the process or reading its output replaces the whole result with
    // a single error entry.
    try {
        // -d dumps the buffer and exits, so forEachLine ends; -t 500 keeps only the most recent
        // 500 lines; -v time writes each line as "date time E/Tag( pid): message".
        val process = Runtime.getRuntime().exec("logcat -d -t 500 -v time")
        val bufferedReader = BufferedReader(InputStreamReader(process.inputStream))
        val logs = mutableListOf<LogEntry>()
        
        // forEachLine closes the reader once the stream ends.
        bufferedReader.forEachLine { line ->
            if (line.isNotBlank()) {
                // The checks run in this order over the whole line, so the first marker found
                // anywhere in it decides the level, even one that sits inside the message text.
                // The space before each marker is what separates it from the time field that comes
                // before it.
                val entry = when {
                    line.contains(" E/") -> LogEntry("E", extractTag(line, "E/"), extractMessage(line), line)
                    line.contains(" W/") -> LogEntry("W", extractTag(line, "W/"), extractMessage(line), line)
                    line.contains(" I/") -> LogEntry("I", extractTag(line, "I/"), extractMessage(line), line)
                    line.contains(" D/") -> LogEntry("D", extractTag(line, "D/"), extractMessage(line), line)
                    line.contains(" V/") -> LogEntry("V", extractTag(line, "V/"), extractMessage(line), line)
                    else -> LogEntry("?", "", line, line)
                }
                logs.add(entry)
            }
        }
        // logcat prints oldest lines first, so the list is reversed to show the newest entry at
        // the top.
        callback(logs.reversed())
    } catch (e: Exception) {
        // When the exception has no message, the fourth argument falls back to an empty string.
        callback(listOf(LogEntry("E", "Error", e.message ?: "Unknown error", e.message ?: "")))
    }
}

private fun extractTag(line: String, delimiter: String): String {
    // Tag runs from after the level marker up to the next colon
    return try {
        // The +2 skips the two-character marker such as "E/". The caller has already found " E/"
        // in the line, so indexOf does not return -1 here.
        val delimIndex = line.indexOf(delimiter) + 2
        // The colon search starts after the marker, so colons in the time field are skipped. For
        // "... E/Pay( 123): failed" the tag is "Pay( 123)", pid included. If no colon follows,
        // maxOf clamps the end to the start and the tag is empty.
        line.substring(delimIndex, maxOf(line.indexOf(":", delimIndex), delimIndex)).trim()
    } catch (e: Exception) { "" }
}

private fun extractMessage(line: String): String {
    // Message follows "): " if present, otherwise the last ": "; falls back to the whole line
    try {
        // For "... E/Pay( 123): failed" the first "): " sits after the pid, so the message is
        // "failed".
        val markerIndex = line.indexOf("): ")
        if (markerIndex != -1) return line.substring(markerIndex + 3)
        
        // The fallback takes the text after the last ": ", so for "E/Tag: a: b" the message is
        // just "b".
        val colonIndex = line.lastIndexOf(": ")
        if (colonIndex != -1) return line.substring(colonIndex + 2)
    } catch (e: Exception) {}
    
    return line
}
