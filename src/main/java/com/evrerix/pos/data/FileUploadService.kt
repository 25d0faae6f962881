/*
 * Retrofit API that posts one multipart file part and returns the raw Response so callers can
 * check the HTTP status.
 */
package com.evrerix.pos.data

import okhttp3.MultipartBody
import retrofit2.Response
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

interface FileUploadService {
    @Multipart
    @POST("pos/upload.php")
    suspend fun uploadFile(
        @Part file: MultipartBody.Part
    ): Response<FileUploadResponse>
}
