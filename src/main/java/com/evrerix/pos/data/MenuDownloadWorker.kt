/*
 * Background job that tries each menu file extension in turn against a configurable base URL and
 * stops at the first fetch that yields products.
 */
package com.evrerix.pos.data

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters

class MenuDownloadWorker(context: Context, workerParams: WorkerParameters) :
    CoroutineWorker(context, workerParams) {

    override suspend fun doWork(): Result {
        val repository = ProductRepository(applicationContext)
        // Add a cache-buster to ensure we get the fresh file
        val cacheBuster = System.currentTimeMillis()
        
        for (ext in ProductRepository.EXTENSIONS) {
            val base = applicationContext.getSharedPreferences("pos_prefs", Context.MODE_PRIVATE).getString("menu_base_url", "https://menu.example/pos/venue-menu")
            val urlString = "$base.$ext?t=$cacheBuster"
            val result = repository.fetchProductsFromUrl(urlString)
            // Only the first element of the fetch result decides success.
            if (result.first.isNotEmpty()) {
                return Result.success()
            }
        }
        // No extension gave products, so WorkManager reruns the job later under its backoff
        // policy.
        return Result.retry()
    }
}
