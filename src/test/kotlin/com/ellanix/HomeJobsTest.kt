/*
 * Runs HOME with a saved login through Compose tests under Robolectric, starting it via
 * AppHarness.launch and waiting for the greeting. The tests cover the location side (the first fix
 * triggers a work-status check, a location post and the foreground service, and clocking out stops
 * it), the permission overlay, the stats screen with its paging, detail view, date picker and back
 * handling, and the QR on the ID card. Server records are seeded with AppHarness.post, and the
 * fake server's request log and location list are what the assertions inspect. tearDown has to
 * close the scenario, or later tests never see Compose go idle.
 */
package com.ellanix

import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.graphics.painter.BitmapPainter
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ActivityScenario
import com.ellanix.AppHarness.waitFor
import com.ellanix.AppHarness.waitForText
import com.ellanix.workon_worker_new1.MainActivity
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.TimeZone
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** HOME with a saved login (jobs 5, 11) and the screens it opens (12, 13). */
@RunWith(RobolectricTestRunner::class)
class HomeJobsTest {
    /**
     * The rule launches nothing; home() starts the activity when each test is ready.
     */
    @get:Rule val compose = createEmptyComposeRule()

    private var scenario: ActivityScenario<MainActivity>? = null
    /**
     * Service starts and stops are compared by class name, using the intents Robolectric records.
     */
    private val serviceName = LocationForegroundService::class.java.name
    /**
     * The greeting for the saved login's name; seeing it means HOME has composed.
     */
    private val hello = "김철수 님, 안녕하세요."

    /**
     * Permissions are left to home(), so one test can run without them.
     */
    @Before fun setUp() { AppHarness.reset(); AppHarness.saveLogin() }

    /** A running activity keeps its recomposer registered: the next test would never see Compose idle. */
    @After fun tearDown() { scenario?.close() }

    /**
     * With granted = false, HOME starts without location permission.
     */
    private fun home(granted: Boolean = true): ActivityScenario<MainActivity> {
        if (granted) AppHarness.grantPermissions()
        // Returns only after the greeting is shown, so callers start from a composed HOME.
        return AppHarness.launch().also { scenario = it; compose.waitForText(hello) }
    }

    /**
     * Polls until no node carries the text.
     */
    private fun gone(text: String) = compose.waitFor { compose.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty() }

    /**
     * Goes through the dispatcher, as a system back press would, so the screens' own back handlers
     * decide what closes.
     */
    private fun back() = scenario!!.onActivity { it.onBackPressedDispatcher.onBackPressed() }

    /**
     * Seeds a clock-in at 08:00, then expects the first fix to be posted once and the service to
     * start.
     */
    @Test fun clockedInFirstFixSendsOnceAndStartsServiceThenClockOutStopsIt() {
        // The worker's latest record is type "10", so the status check finds them clocked in.
        AppHarness.post("10", "080000")
        val scenario = home()
        // The first fix is what triggers the status check and the send.
        AppHarness.feedLocation(37.497942, 127.027621)
        compose.waitFor { AppHarness.server.locations.isNotEmpty() }
        assertEquals(37.497942, AppHarness.server.locations.single().lat, 1e-9)
        // Robolectric records started services without running them.
        assertEquals(serviceName, shadowOf(AppHarness.app).nextStartedService?.component?.className)
        // A second fix while working; the count check below shows it was not posted.
        AppHarness.feedLocation(37.4980, 127.0277)

        // Job 11: the service runs, the worker clocks out; back in front, HOME stops it.
        val service = Robolectric.buildService(LocationForegroundService::class.java).create().startCommand(0, 1)
        // The service is built directly so that HOME has a running instance to stop; destroy runs
        // in finally even when an assertion fails.
        try {
            AppHarness.post("11", "180000")
            // Moving back through STARTED to RESUMED makes HOME run its on-resume check again,
            // which now sees the "11" clock-out.
            scenario.moveToState(Lifecycle.State.STARTED)
            scenario.moveToState(Lifecycle.State.RESUMED)
            compose.waitForText("퇴근 처리 - 위치 전송 종료")
            // HOME asked for the service to stop.
            assertEquals(serviceName, shadowOf(AppHarness.app).nextStoppedService?.component?.className)
            // Still 1: neither the second fix nor the resume posted another location.
            assertEquals(1, AppHarness.server.locations.size)
        } finally {
            service.destroy()
        }
    }

    /**
     * The status reply is delayed so the second fix arrives while the first check is still in
     * flight.
     */
    @Test fun secondFixDuringWorkStatusCheckStillSendsTheFirst() {
        AppHarness.post("10", "080000")
        home()
        // Each fake-server reply is held for 500 ms.
        AppHarness.server.replyDelayMs = 500
        AppHarness.feedLocation(37.497942, 127.027621)
        // Waits until the status request has actually gone out before feeding the second fix.
        compose.waitFor { AppHarness.server.requests.any { "WorkonTypeCheck" in it } }
        // This fix arrives while the delayed reply is still pending.
        AppHarness.feedLocation(37.4980, 127.0277)
        compose.waitFor { AppHarness.server.locations.isNotEmpty() }
        assertEquals(serviceName, shadowOf(AppHarness.app).nextStartedService?.component?.className)
        // The check still finished, and HOME recorded the working state.
        assertTrue(Engine.isWorking)
    }

    /**
     * With no record, the fix is not posted and no service starts.
     */
    @Test fun notClockedInFirstFixWaitsWithoutSending() {
        home()
        compose.onNodeWithText("출 / 퇴근 등록").performClick() // no fix yet: the cell is disabled
        compose.waitForText("현재 위치 파악 중...")
        // The disabled cell left HOME where it was.
        assertEquals("HOME?title={title}", Engine.activity!!.navController.currentDestination?.route)
        AppHarness.feedLocation(37.497942, 127.027621)
        compose.waitForText("미출근 상태 - 위치 전송 대기 중")
        // A worker who has not clocked in sends nothing.
        assertTrue(AppHarness.server.locations.isEmpty())
        // null means no service start was recorded at all.
        assertNull(shadowOf(AppHarness.app).nextStartedService)
    }

    /**
     * The overlay appears as soon as permissions are missing, without any user action.
     */
    @Test fun missingPermissionsShowTheGrantOverlay() {
        home(granted = false)
        compose.waitForText("권한 허용이 필요합니다")
    }

    /**
     * Back closes the open layer first (the detail, then the picker dialog) and only then leaves
     * the stats screen.
     */
    @Test fun statsRowOpensDetailAndBackClosesDetailFirst() {
        // 083000 is shown as 08:30:00 in the list.
        AppHarness.post("10", "083000")
        home()
        compose.onNodeWithText("근태 / 식수 현황").performClick()
        compose.waitForText("08:30:00")
        // Index 0 because the name may appear in more than one node.
        compose.onAllNodesWithText("김철수(900101)")[0].performClick()
        compose.waitForText("날짜 설정")
        // The detail shows the raw time, matched as part of a longer text.
        compose.waitForText("083000", substring = true)

        // The first back press closes only the detail.
        back()
        gone("날짜 설정")
        // Exactly one row is left: the detail's copy of the name is gone.
        compose.onAllNodesWithText("김철수(900101)").assertCountEquals(1)
        compose.onNodeWithText("달력").performClick()
        compose.waitForText("취소")
        compose.onNodeWithText("취소").performClick()
        gone("취소")

        // With nothing else open, back returns to HOME.
        back()
        compose.waitForText(hello)
        gone("달력")
    }

    /** Pages of 10: the 10th row asks for page 1 once; a device west of UTC keeps the picked day. */
    @Test fun statsPagesAndPickedDay() {
        // The default zone is saved so finally can restore it for later tests.
        val zone = TimeZone.getDefault()
        // UTC−8 or UTC−7: a local midnight falls on the previous UTC day, which is where a date
        // picked in UTC could shift by a day.
        TimeZone.setDefault(TimeZone.getTimeZone("America/Los_Angeles"))
        try {
            // 12 workers: the 3 named ones plus 700001 to 700009.
            val ids = listOf("900101", "850315", "920720") + (1..9).map { "70000$it" }
            // Times 070100 to 071200 for index 0 to 11, so the last row shows 07:12:00.
            ids.forEachIndexed { i, id -> AppHarness.post("10", "07%02d00".format(i + 1), id) }
            home()
            compose.onNodeWithText("근태 / 식수 현황").performClick()
            compose.waitForText("07:01:00")
            val list = compose.onNode(hasScrollAction())
            // Row 9 is the last row of page 0, and reaching it asks for page 1.
            list.performScrollToIndex(9)
            // Scrolling to index 11 throws until the page-1 rows exist, so it is retried until it
            // works.
            compose.waitFor { runCatching { list.performScrollToIndex(11) }.isSuccess }
            compose.waitForText("07:12:00")
            // Scrolling away and back must not ask for page 1 a second time.
            list.performScrollToIndex(0); list.performScrollToIndex(11)
            // An always-true condition still waits for Compose to go idle, so any late request
            // would already be logged.
            compose.waitFor { true }
            // Takes the start_page value out of each list request the fake server logged.
            val pages = AppHarness.server.requests.filter { "adminGetWorkonStatusList" in it }.map { it.substringAfter("start_page=").substringBefore("&") }
            assertEquals(listOf("0", "1"), pages)

            // Formatted in the zone set above, matching what the screen shows for the local day.
            val today = LocalDate.now().format(DateTimeFormatter.ofPattern("yyyy.MM.dd"))
            compose.onNodeWithText("달력").performClick()
            compose.waitForText("확인")
            // Confirms the picker's default day unchanged.
            compose.onNodeWithText("확인").performClick()
            gone("확인")
            // The chosen day is still today in local time, not the day before.
            compose.onNodeWithText(today).assertExists()
            compose.waitForText("07:01:00")
        } finally {
            TimeZone.setDefault(zone)
        }
    }

    /**
     * The QR has to decode to the ID and the phone number joined by "|".
     */
    @Test fun idCardShowsNameIdAndQrOfIdAndPhone() {
        home()
        compose.onNodeWithText("모바일 신분증").performClick()
        compose.waitForText("900101")
        gone(hello)
        compose.onNodeWithText("김철수").assertExists()

        // Legacy graphics (the only mode on every host) draw nothing: read the bitmap the QR Image paints.
        val painter = compose.onNodeWithContentDescription("QR").fetchSemanticsNode().layoutInfo.getModifierInfo().map { it.modifier }.firstNotNullOf { m ->
            m.javaClass.declaredFields.firstOrNull { Painter::class.java.isAssignableFrom(it.type) }
                ?.apply { isAccessible = true }?.get(m) as? BitmapPainter
        }
        // BitmapPainter keeps its image in a private field, so it is read by reflection.
        val bitmap = (BitmapPainter::class.java.getDeclaredField("image").apply { isAccessible = true }
            .get(painter) as ImageBitmap).asAndroidBitmap()
        // Each module becomes a 4×4 block, which gives the reader enough pixels to find the
        // pattern.
        val scale = 4 // modules scaled up without smoothing, as the app draws them
        val w = bitmap.width * scale
        // Index it maps to source pixel (it % w / 4, it / w / 4); for example it = 5w + 9 reads
        // source pixel (2, 1).
        val pixels = IntArray(w * bitmap.height * scale) { bitmap.getPixel(it % w / scale, it / w / scale) }
        val source = RGBLuminanceSource(w, bitmap.height * scale, pixels)
        // HybridBinarizer turns the ARGB pixels into black and white before the QR reader decodes
        // them.
        assertEquals("900101|01012345678", QRCodeReader().decode(BinaryBitmap(HybridBinarizer(source))).text)
    }
}
