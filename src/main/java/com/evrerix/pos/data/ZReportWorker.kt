/*
 * Background WorkManager job that runs the repository's Z read when there are daily transactions,
 * and asks for a retry if it throws any exception.
 */
package com.evrerix.pos.data

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters

class ZReportWorker(
    context: Context,
    workerParams: WorkerParameters
) : CoroutineWorker(context, workerParams) {

    override suspend fun doWork(): Result {
        val repository = SalesRepository(applicationContext)
        val transactions = repository.getDailyTransactions()
        // With no transactions there is nothing to read, so the job succeeds without calling
        // performZRead.
        if (transactions.isEmpty()) {
            return Result.success()
        }
        return try {
            repository.performZRead()
            Result.success()
        } catch (e: Exception) {
            e.printStackTrace()
            // On retry WorkManager reruns the whole job later, checking the transactions again
            // first.
            Result.retry()
        }
    }
}
