/*
 * Gson-mapped upload reply; filename and url are nullable and may be absent.
 */
package com.evrerix.pos.data

import com.google.gson.annotations.SerializedName

data class FileUploadResponse(
    @SerializedName("success") val success: Boolean,
    @SerializedName("message") val message: String,
    @SerializedName("filename") val filename: String?,
    @SerializedName("url") val url: String?
)
