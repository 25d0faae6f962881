/*
 * Starts the point-of-sale app: on each launch it enables Firebase Realtime Database offline
 * persistence, then registers two periodic WorkManager jobs that need a network connection. One is
 * a weekly menu download aimed at Thursday 02:00 and the other a daily Z report at 02:00. Each
 * scheduler turns the next target time into an initial delay and enqueues by unique name, so
 * relaunches neither duplicate nor reset the jobs.
 */
package com.evrerix.pos

import android.app.Application
import android.util.Log
import androidx.work.Configuration
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import com.google.firebase.Firebase
import com.google.firebase.database.database
import com.evrerix.pos.data.MenuDownloadWorker
import com.evrerix.pos.data.ZReportWorker
import java.util.Calendar
import java.util.concurrent.TimeUnit

/**
 * WorkManager starts on demand with the default configuration.
 */
class POSApplication : Application(), Configuration.Provider {
    override val workManagerConfiguration: Configuration get() = Configuration.Builder().build()

    override fun onCreate() {
        super.onCreate()
        try {
            // Persistence has to be set before any other database use; if the call throws, the
            // error is only logged, so startup still goes on to schedule the jobs.
            Firebase.database.setPersistenceEnabled(true)
        } catch (e: Exception) {
            Log.e("POS", "Firebase Persistence already enabled or failed", e)
        }
        
        scheduleMenuUpdate()
        scheduleDailyZReport()
    }

    private fun scheduleMenuUpdate() {
        val workManager = WorkManager.getInstance(this)
        val calendar = Calendar.getInstance()
        val currentTime = calendar.timeInMillis

        // Set to Thursday at 02:00
        calendar.set(Calendar.DAY_OF_WEEK, Calendar.THURSDAY)
        calendar.set(Calendar.HOUR_OF_DAY, 2)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)

        // Thursday is set within the current calendar week, so it may already lie in the past;
        // e.g. run on a Friday, it lands on yesterday and is moved a week ahead.
        if (calendar.timeInMillis <= currentTime) {
            calendar.add(Calendar.DAY_OF_YEAR, 7)
        }

        val initialDelay = calendar.timeInMillis - currentTime

        val menuUpdateRequest = PeriodicWorkRequestBuilder<MenuDownloadWorker>(7, TimeUnit.DAYS)
            .setInitialDelay(initialDelay, TimeUnit.MILLISECONDS)
            .setConstraints(
                Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build()
            )
            .build()

        // KEEP leaves an already-queued job of this name untouched, so its original timing
        // survives each onCreate.
        workManager.enqueueUniquePeriodicWork(
            "MenuUpdateWork",
            ExistingPeriodicWorkPolicy.KEEP,
            menuUpdateRequest
        )
    }

    private fun scheduleDailyZReport() {
        val workManager = WorkManager.getInstance(this)
        val calendar = Calendar.getInstance()
        val currentTime = calendar.timeInMillis

        // Set to 02:00 AM
        calendar.set(Calendar.HOUR_OF_DAY, 2)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)

        // E.g. at 14:00 today's 02:00 has already passed, so the first run is tomorrow at 02:00, a
        // delay of 12 hours.
        if (calendar.timeInMillis <= currentTime) {
            calendar.add(Calendar.DAY_OF_YEAR, 1)
        }

        val initialDelay = calendar.timeInMillis - currentTime

        val zReportRequest = PeriodicWorkRequestBuilder<ZReportWorker>(1, TimeUnit.DAYS)
            .setInitialDelay(initialDelay, TimeUnit.MILLISECONDS)
            .setConstraints(
                Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build()
            )
            .build()

        workManager.enqueueUniquePeriodicWork(
            "DailyZReportWork",
            ExistingPeriodicWorkPolicy.KEEP,
            zReportRequest
        )
    }
}
