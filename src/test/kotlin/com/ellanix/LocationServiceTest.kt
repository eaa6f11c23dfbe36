/*
 * Tests LocationForegroundService by calling its private suspend loop steps one at a time through
 * reflection, instead of waiting through the service's timed loops. setUp creates and starts the
 * service with a saved login; step runs one method on Dispatchers.IO while pumping the main
 * looper, so main-thread callbacks the step depends on can run. Assertions read the
 * location_reports table with raw SQL, the fake server, the shadow service's foreground and stop
 * state, and Engine.lastLocationLog.
 */
package com.ellanix

import android.app.Notification
import android.os.Looper
import java.time.Duration
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The loops wait 20 and 5 minutes with delay() on Dispatchers.IO: each test runs the service's own private loop step. */
@RunWith(RobolectricTestRunner::class)
class LocationServiceTest {
    /**
     * One controller per test instance; destroy in tearDown ends the service that setUp started.
     */
    private val controller = Robolectric.buildService(LocationForegroundService::class.java)
    /**
     * The same instance every time, so reflection and the shadow checks act on the running
     * service.
     */
    private val service get() = controller.get()

    @Before fun setUp() {
        AppHarness.reset(); AppHarness.grantPermissions(); AppHarness.saveLogin()
        // Starting the command is what puts the service in the foreground before the first test
        // line runs.
        controller.create().startCommand(0, 1)
    }

    @After fun tearDown() { controller.destroy() }

    /** Runs the step off the main thread while the main looper keeps running. */
    private fun step(name: String) {
        // A suspend method without arguments has a single Continuation parameter in its JVM
        // signature, so that is the signature looked up here.
        val method = service.javaClass.getDeclaredMethod(name, Continuation::class.java).apply { isAccessible = true }
        // The reflected call returns either the result or a suspension marker, and in the second
        // case it resumes the continuation later, which completes the async.
        val call = CoroutineScope(Dispatchers.IO).async { suspendCoroutineUninterceptedOrReturn<Any?> { method.invoke(service, it) } }
        // A cap of 15 seconds on pumping the looper.
        val end = System.currentTimeMillis() + 15_000
        // Idles the main looper 20 ms at a time, so posted callbacks and delayed messages run
        // while the step is waiting.
        while (!call.isCompleted && System.currentTimeMillis() < end) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        // Rethrows anything the step threw, so the test fails on it.
        runBlocking { call.await() }
    }

    /**
     * An optional WHERE clause narrows the count; with none, every row is counted.
     */
    private fun rows(where: String = "") = AppDatabase.getDatabase(AppHarness.app).openHelper.readableDatabase
        .query("SELECT COUNT(*) FROM location_reports $where").use { it.moveToFirst(); it.getInt(0) }

    /**
     * A refused report stays queued as unsent, and the next round sends it along with a new
     * report, then clears the table.
     */
    @Test fun foregroundNotificationAndReportCycleKeepsRefusedRowsUntilSent() {
        // The title of the last notification passed to startForeground.
        assertEquals("워크온", shadowOf(service).lastForegroundNotification.extras.getString(Notification.EXTRA_TITLE))
        // The service takes this fix as its current position for reports.
        AppHarness.feedLocation(37.501274, 127.039585)
        shadowOf(Looper.getMainLooper()).idle()
        val server = AppHarness.server

        // Only the first location post is refused, with an HTTP 500.
        server.refuseWithHttp500 = true; server.refuseLocations = 1
        step("sendLocationReport")
        // The refused report is kept, still marked unsent.
        assertEquals(1, rows("WHERE is_sent = 0"))
        assertTrue(server.locations.isEmpty())

        // The server accepts this time.
        step("sendLocationReport")
        // 2 = the report kept from the refused round plus this round's report.
        assertEquals(2, server.locations.size)
        assertEquals(37.501274, server.locations.first().lat, 1e-9)
        // Sent rows are removed, so the table ends up empty.
        assertEquals(0, rows())
        assertTrue(Engine.lastLocationLog, Engine.lastLocationLog.contains("전송완료"))
    }

    /**
     * Stops on a clock-out record and on having no record at all, but keeps running while the
     * latest record is a clock-in.
     */
    @Test fun statusCheckStopsWhenLastRecordIsClockOutOrThereIsNone() {
        AppHarness.post("10", "080000")
        // The latest record is the 08:00 clock-in, so the service keeps running.
        step("checkWorkStatusAndStop")
        assertFalse(shadowOf(service).isStoppedBySelf)
        AppHarness.post("11", "180000")
        step("checkWorkStatusAndStop")
        // The "11" record stops the service.
        assertTrue(shadowOf(service).isStoppedBySelf)
        assertEquals("퇴근 처리되어 위치 전송 종료", Engine.lastLocationLog)

        // Clears the server's records and the log, so the next assertion can only pass if the step
        // writes the log again.
        AppHarness.server.resetRecords(); Engine.lastLocationLog = ""
        // With no records left, the step stops the same way and logs the same message as for a
        // clock-out.
        step("checkWorkStatusAndStop")
        assertEquals("퇴근 처리되어 위치 전송 종료", Engine.lastLocationLog)
    }
}
