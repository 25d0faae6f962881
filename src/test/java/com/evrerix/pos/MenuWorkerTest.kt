/*
 * Runs MenuDownloadWorker through WorkManager with no activity. It checks that the worker asks for
 * a retry while the menu URL cannot be reached, and that it succeeds and fills the product cache
 * once the URL works. run enqueues one request and polls its WorkInfo, using the WorkManager from
 * the work property, which is bound to this test's application.
 */
package com.evrerix.pos

import android.os.Looper
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import com.evrerix.pos.data.MenuDownloadWorker
import com.evrerix.pos.data.ProductRepository
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MenuWorkerTest {
    @get:Rule
    val standIn = StandIn()

    // WorkManager keeps the first test's instance for the whole JVM; when that belongs to an
    // earlier test's app, this app gets its own, made from the app's configuration.
    private val work: WorkManager by lazy {
        (WorkManager.getInstance(appContext) as WorkManagerImpl).takeIf { it.applicationContext == appContext }
            ?: WorkManagerImpl(appContext, (appContext as POSApplication).workManagerConfiguration).also { WorkManagerImpl.setDelegate(it) }
    }

    /**
     * The delegate is cleared after each test so a later test's lookup finds no instance left from
     * this application.
     */
    @After
    fun dropWorkManager() = WorkManagerImpl.setDelegate(null)

    /**
     * Polls for at most ten seconds. Each pass idles the main looper so tasks posted to it run
     * before WorkInfo is read.
     */
    private fun run(): WorkInfo {
        val request = OneTimeWorkRequestBuilder<MenuDownloadWorker>().build()
        work.enqueue(request)
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            val info = work.getWorkInfoById(request.id).get()!!
            // `&&` binds before `||`. An attempt count above zero while ENQUEUED means the worker
            // asked for a retry, and waiting out the backoff is pointless. On timeout the last
            // state is returned for the assertion to report.
            if (info.state.isFinished || info.runAttemptCount > 0 && info.state == WorkInfo.State.ENQUEUED || System.currentTimeMillis() > end) return info
            Thread.sleep(20)
        }
    }

    @Test
    fun theMenuDownloadAsksForARetryWhileTheServerIsGoneAndCachesTheMenuOnceItIsBack() {
        prefs.edit().putString("menu_base_url", "http://127.0.0.1:1/pos/venue-menu").commit()
        // One attempt, back to ENQUEUED: the unreachable URL produced a retry and not a failure.
        assertEquals(WorkInfo.State.ENQUEUED to 1, run().let { it.state to it.runAttemptCount })

        prefs.edit().putString("menu_base_url", "${standIn.url}/pos/venue-menu").commit()
        assertEquals(WorkInfo.State.SUCCEEDED, run().state)
        // These are the base menu's four products, since this test adds no rows.
        assertEquals(listOf("Carling Pint", "Carling Half", "Smirnoff", "Coke"), ProductRepository(appContext).loadFromCacheWithStock().second.map { it.name })
    }
}
