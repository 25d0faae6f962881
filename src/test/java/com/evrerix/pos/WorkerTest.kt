package com.evrerix.pos

import android.os.Looper
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import com.evrerix.pos.data.ZReportWorker
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WorkerTest {
    @get:Rule
    val standIn = StandIn()

    // WorkManager keeps the first test's instance (and Application) for the whole JVM; this test's
    // app gets its own, from the app's configuration, so the worker sees this test's files.
    @Before
    fun freshWorkManager() = WorkManagerImpl.setDelegate(WorkManagerImpl(appContext, (appContext as POSApplication).workManagerConfiguration))

    @After
    fun dropWorkManager() = WorkManagerImpl.setDelegate(null)

    private val salesLog get() = File(appContext.filesDir, "sales_log.txt")
    private val zReports get() = File(appContext.filesDir, "z_reports.txt")

    /** Polls [value] (running the main thread, where WorkManager posts) until it is not null. */
    private fun <T : Any> waitFor(value: () -> T?): T {
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            value()?.let { return it }
            Thread.sleep(20)
        }
        throw AssertionError("Timed out")
    }

    /** Runs the nightly Z-report worker as the app schedules it and returns how it ended. */
    private fun runZReportWorker(): WorkInfo.State {
        val work = WorkManager.getInstance(appContext)
        val request = OneTimeWorkRequestBuilder<ZReportWorker>().build()
        work.enqueue(request)
        return waitFor { work.getWorkInfoById(request.id).get()!!.state.takeIf { it.isFinished } }
    }

    @Test
    fun withTheDaysSalesTheWorkerDoesTheZReadAndUploadsTheReport() {
        salesLog.writeText("1700000000000,5.50,Cash,Carling Pint (Pint)|1|5.50,0,Alice\n1700000001000,7.00,Card,Smirnoff|2|7.00,0,Bob\n")
        assertEquals(WorkInfo.State.SUCCEEDED, runZReportWorker())
        assertFalse(salesLog.exists())
        val z = zReports.readText().split(",")
        assertEquals(listOf("5.5", "7.0", "12.5"), z.subList(1, 4))
        val uploaded = standIn.dir.resolve("uploads").resolve(z[4].trim()).toFile()
        assertTrue(waitFor { uploaded.takeIf { it.exists() }?.readText() }.contains("GRAND TOTAL: £12.50"))
    }

    @Test
    fun withNoSalesTheWorkerSucceedsWithoutAZRead() {
        assertEquals(WorkInfo.State.SUCCEEDED, runZReportWorker())
        assertFalse(zReports.exists())
    }
}
