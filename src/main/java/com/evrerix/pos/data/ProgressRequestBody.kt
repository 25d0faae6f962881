package com.evrerix.pos.data

import java.io.InputStream

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody

import okio.BufferedSink

class ProgressRequestBody(
    private val inputStream: InputStream,
    private val contentType: String,
    // The stream's whole length, or -1 when it is not known (then no progress is reported)
    private val length: Long,
    private val onProgress: (Int) -> Unit
) : RequestBody() {
    companion object {
        private const val DEFAULT_BUFFER_SIZE = 2048
    }

    override fun contentType() = contentType.toMediaTypeOrNull()

    override fun contentLength(): Long = length

    // The stream is read as it is written, so the body can't be written a second time
    override fun isOneShot() = true

    override fun writeTo(sink: BufferedSink) {
        val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
        val totalSize = contentLength()
        var uploaded = 0L

        // The stream is closed after writing, so this body can be written only once.
        inputStream.use { stream ->
            var read = stream.read(buffer)
            while (read != -1) {
                sink.write(buffer, 0, read)
                uploaded += read
                // Skipping a zero length avoids dividing by zero, and no progress is reported
                // then.
                if (totalSize > 0) {
                    // For example, 1024 of 4096 bytes reports 25.
                    val progress = ((uploaded.toDouble() / totalSize) * 100).toInt()
                    onProgress(progress)
                }
                read = stream.read(buffer)
            }
        }
    }
}
