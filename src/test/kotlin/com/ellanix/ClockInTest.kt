/*
 * Drives the clock-in flow end to end through the Compose UI under Robolectric, against the fake
 * server behind AppHarness. Each test launches MainActivity with a saved login, answers the camera
 * intent with a small JPEG, and then checks what reached the server, the failed-post and
 * failed-log tables, and Engine's flags. The shared helpers must run in order: clockIn feeds a fix
 * and opens the photo screen, answerCamera plays the camera, and repostOnVirtualTime runs the
 * resend loop on virtual time. tearDown closes the scenario so one test's recomposer cannot stall
 * the next.
 */
package com.ellanix

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import com.ellanix.AppHarness.server
import com.ellanix.AppHarness.waitFor
import com.ellanix.AppHarness.waitForText
import com.ellanix.workon_worker_new1.MainActivity
import com.ellanix.workon_worker_new1.getCurrentDate
import java.io.ByteArrayOutputStream
import java.io.File
import java.time.LocalTime
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.StandardTestDispatcher
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.runTest
import kotlinx.coroutines.test.setMain
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Robolectric supplies the Android framework, so the activity, the camera intent and the Room
 * database all run on the JVM.
 */
@RunWith(RobolectricTestRunner::class)
class ClockInTest {
    /**
     * An empty rule does not launch anything itself; the activity comes from AppHarness.launch, so
     * each test chooses when HOME starts.
     */
    @get:Rule val compose = createEmptyComposeRule()

    /**
     * Resets the shared harness state and grants permissions before every test, so the location
     * and camera paths are not blocked.
     */
    @Before fun setUp() { AppHarness.reset(); AppHarness.grantPermissions() }

    /**
     * The GPS message expected when the fix lies inside a geofence circle, matching
     * GeofenceViewModel's success result.
     */
    private val ok = "정상 처리 되었습니다."
    /**
     * Stays null in tests that never launch, and tearDown's safe call skips it in that case.
     */
    private var scenario: ActivityScenario<MainActivity>? = null

    /**
     * Keeps the scenario so tearDown can close it.
     */
    private fun launch() = AppHarness.launch().also { scenario = it }

    /** Destroys the app, so that a failed test leaves no recomposer with work the next test would wait for. */
    @After fun tearDown() { scenario?.close() }

    /**
     * Happy path: one check-in is posted with its photo, one log is posted, and the day's record
     * is read back through the same API.
     */
    @Test fun clockInWithPhoto() {
        // type is "10" or "11" depending on the wall-clock time, so every assertion compares
        // against it rather than a literal.
        val (type, jpeg) = clockIn()
        compose.waitForText("제출하였습니다.")
        // single() fails if the upload ran twice or not at all.
        val c = server.checkins.single()
        // These are the multipart field values the fake server recorded, in the same order as the
        // part names on the next line; the lat is the value clockIn fed.
        assertEquals(listOf("900101", "1", "F001", getCurrentDate(), type, "01012345678", "37.497942", "S", ok),
            listOf("workon_id", "workon_seq", "workon_field_code", "workon_date", "workon_type", "hp_number", "lat", "gps_status", "gps_msg").map { c.parts[it] })
        // The uploaded photo must be byte-for-byte the file the fake camera wrote.
        assertArrayEquals(jpeg, c.photoBytes)
        val log = server.logPosts.single()
        // The log post must carry the check-in's own time and type, with result_type "S" for a
        // saved check-in.
        assertEquals(listOf(c.workonTime, type, "S"), listOf(log.workonTime, log.workonType, log.parts["result_type"]))
        // Queries the fake server through the app's own Retrofit service, so the check-in is also
        // visible through the read API.
        val day = runBlocking { Engine.apiService!!.getWorkonTypeCheck("F001", c.workonDate, "900101") }.body()!!.data!!
        assertEquals(listOf(c.workonTime to type), day.map { it.workon_time to it.workon_type })
    }

    /**
     * With every post refused, the check-in and its log are stored locally, resent later, and
     * finally delivered once the server accepts them.
     */
    @Test fun refusedClockInIsStoredThenResent() {
        // 99 is far more refusals than the test's first three resend rounds can use up, so every
        // post in those rounds fails.
        server.refusePosts = 99
        val (type, jpeg) = clockIn()
        val posts = Engine.db.failedPostDao(); val logs = Engine.db.failedPostLogDao()
        // Waits for both the check-in row and the log row, and for the upload to finish, before
        // reading either table.
        compose.waitFor { !Engine.isUploading && runBlocking { posts.getAllFailedPosts().size + logs.getAllFailedPostsLogs().size } == 2 }
        val p = runBlocking { posts.getAllFailedPosts() }.single()
        val l = runBlocking { logs.getAllFailedPostsLogs() }.single()
        assertEquals(listOf("900101", "1", "F001", type, "01012345678", "37.497942", "S", ok),
            listOf(p.workonId, p.workonSeq, p.workonFieldCode, p.workonType, p.hpNumber, p.lat, p.gpsStatus, p.gpsMsg))
        assertEquals(listOf(p.workonDate, p.workonTime, type, "F", "일시적인 서버 오류로 저장하지 못했습니다. 잠시 후 다시 시도해 주세요."),
            listOf(l.workonDate, l.workonTime, l.workonType, l.resultType, l.message))
        // The stored row points to a photo file that holds the captured JPEG, so a resend can
        // upload it later.
        assertArrayEquals(jpeg, File(p.uploadPhotoUri).readBytes())

        // The server keeps refusing: three rounds of resending, then the banner flag.
        repostOnVirtualTime()
        // 4 = the refused clock-in itself plus one attempt in each of the three rounds.
        assertEquals(4, server.requests.count { "setWorkonCheck" in it })
        // After the third failed round the banner flag is raised.
        assertTrue(Engine.hasFailedReport)

        // The server now accepts posts, so the next round delivers the stored row.
        server.refusePosts = 0
        repostOnVirtualTime()
        // Both tables empty means the check-in and its log were sent and their rows deleted.
        compose.waitFor { runBlocking { posts.getAllFailedPosts().isEmpty() && logs.getAllFailedPostsLogs().isEmpty() } }
        val c = server.checkins.single()
        assertEquals(listOf(p.workonTime, type, "S", ok), listOf(c.workonTime, c.workonType, c.parts["gps_status"], c.parts["gps_msg"]))
        assertArrayEquals(jpeg, c.photoBytes)
        // Resent logs keep the stored row's time and its "F" result, not a fresh "S".
        assertTrue(server.logPosts.isNotEmpty() && server.logPosts.all { it.workonTime == p.workonTime && it.parts["result_type"] == "F" })
        // A successful resend lowers the banner flag again.
        assertFalse(Engine.hasFailedReport)
    }

    /** The check-in is saved but the log post answers HTTP 500: the log row is stored and uploads are free again. */
    @Test fun logPostHttpErrorIsStoredAndReleasesUpload() {
        // Only the first log post is refused, with an HTTP 500 instead of an app-level refusal.
        server.refuseLogPosts = 1; server.refuseWithHttp500 = true
        clockIn()
        val logs = Engine.db.failedPostLogDao()
        compose.waitFor { runBlocking { logs.getAllFailedPostsLogs() }.isNotEmpty() }
        // Waits again so the assertion cannot run while an upload is still in progress.
        compose.waitFor { !Engine.isUploading }
        assertEquals("F", runBlocking { logs.getAllFailedPostsLogs() }.single().resultType)
        // The check-in itself went through exactly once; only its log failed.
        assertEquals(1, server.checkins.size)
    }

    /** A failure without a message (here a null-pointer one) still stores both rows and frees uploads. */
    @Test fun uploadErrorWithoutMessageIsStoredAndReleasesUpload() {
        // clockIn returns as soon as the camera result is delivered, and the upload runs after
        // that.
        clockIn()
        // Removing the service makes the upload fail on a null reference, which has no message.
        Engine.apiService = null
        val posts = Engine.db.failedPostDao(); val logs = Engine.db.failedPostLogDao()
        // 2 = one failed check-in row plus one failed log row.
        compose.waitFor { runBlocking { posts.getAllFailedPosts().size + logs.getAllFailedPostsLogs().size } == 2 }
        compose.waitFor { !Engine.isUploading }
        // Nothing reached the server because the service was gone before the post.
        assertTrue(server.checkins.isEmpty())
    }

    /**
     * Seeds one failed post before launch, then checks that HOME's start-up check shows the banner
     * and that a tap resends the post.
     */
    @Test fun startupShowsBannerAfterThirdRoundAndTapResends() {
        // The stored row's uploadPhotoUri points to this file, so the resend has a real photo to
        // upload.
        val photo = File(AppHarness.app.filesDir, "refused.jpg").apply { writeBytes(jpeg()) }
        runBlocking {
            // Goes straight to the DAO so no upload runs; the row looks like a refused "10"
            // check-in at 09:00:00.
            AppDatabase.getDatabase(AppHarness.app).failedPostDao().insertFailedPost(FailedPostEntity(
                workonId = "900101", workonSeq = "1", workonFieldCode = "F001", workonDate = getCurrentDate(), workonTime = "090000",
                workonSn = "900101", workonType = "10", isRealtime = "1", isPhoto = "0", isPhone = "0", bcMajor = "", bcMinor = "",
                hpNumber = "01012345678", lat = "37.497942", lon = "127.027621", gpsStatus = "S", gpsMsg = ok, uploadPhotoUri = photo.path))
        }
        Engine.retriedCount = 2 // two rounds already spent in this process: HOME's start-up check is the third
        AppHarness.saveLogin()
        launch()
        val banner = "여기를 눌러 출/퇴근 정보를"
        // The banner text is matched as a substring because the full banner text continues past
        // it.
        compose.waitForText(banner, substring = true)
        // Showing the banner does not resend anything by itself.
        assertTrue(server.checkins.isEmpty())
        // The tap starts the resend, and the banner disappears once the resend succeeds.
        compose.onNodeWithText(banner, substring = true).performClick()
        compose.waitFor { compose.onAllNodes(hasText(banner, substring = true)).fetchSemanticsNodes().isEmpty() }
        assertFalse(Engine.hasFailedReport)
        // The resent check-in keeps the stored time, not the time of the tap.
        assertEquals("090000", server.checkins.single().workonTime)
        assertTrue(runBlocking { Engine.db.failedPostDao().getAllFailedPosts() }.isEmpty())
    }

    /**
     * The admin log screen clocks someone else in by ID and phone, with a photo and without any
     * location fix.
     */
    @Test fun adminLogsLeaveWithPhoto() {
        AppHarness.saveLogin()
        launch()
        compose.waitForText("출 / 퇴근 등록")
        Engine.activity!!.navController.navigate("ADMIN_LOG") // not among HOME's cells; the test runs on the main thread
        compose.waitForText("퇴소 로그 열람하기")
        compose.onNodeWithText("퇴소 로그 열람하기").performClick()
        compose.waitForText("퇴소 로그")
        // The two text fields are taken in screen order: first the ID, then the phone number.
        val fields = compose.onAllNodes(hasSetTextAction())
        fields[0].performTextInput("850315")
        fields[1].performTextInput("01087654321")
        // The button only shows the IN choice; the click on IN is what opens the camera.
        compose.onNodeWithText("출근하기").performClick()
        compose.waitForText("IN")
        compose.onNodeWithText("IN").performClick()
        val jpeg = answerCamera()
        compose.waitForText("제출하였습니다.")
        val c = server.checkins.single()
        // No fix was ever fed in this test, so the geofence result is "F" with the
        // unknown-position message, and "11" is the code the admin flow submits here.
        assertEquals(listOf("850315", "F001", "11", "01087654321", "F", "현재 위치를 알 수 없습니다."),
            listOf("workon_id", "workon_field_code", "workon_type", "hp_number", "gps_status", "gps_msg").map { c.parts[it] })
        assertArrayEquals(jpeg, c.photoBytes)
    }

    /** HOME with a fix inside F001's first circle -> 출 / 퇴근 등록 -> USER_LOG -> TAKE_PHOTO, camera answered. */
    private fun clockIn(): Pair<String, ByteArray> {
        AppHarness.saveLogin()
        launch()
        // The cell is matched only once it is enabled, which happens after a fix arrives.
        val cell = hasText("출 / 퇴근 등록") and isEnabled()
        // The fix is fed again on every poll, so a fix given before location updates start
        // listening is not lost.
        compose.waitFor { AppHarness.feedLocation(37.497942, 127.027621); compose.onAllNodes(cell).fetchSemanticsNodes().isNotEmpty() }
        compose.onNode(cell).performClick()
        compose.waitForText("출/퇴근 사진 찍기")
        // Checked right before submitting, so it uses the same clock rule as the app.
        val type = if (LocalTime.now().isBefore(LocalTime.NOON)) "10" else "11" // day worker: in before noon, out after
        compose.onNodeWithText("출/퇴근 사진 찍기").performClick()
        return type to answerCamera()
    }

    /**
     * A 64×48 ARGB bitmap compressed as JPEG at quality 90; callers keep the returned bytes and
     * compare against them.
     */
    private fun jpeg() = ByteArrayOutputStream().also {
        Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it)
    }.toByteArray()

    /** Plays the camera app: writes a JPEG to the capture intent's EXTRA_OUTPUT and answers RESULT_OK. */
    private fun answerCamera(): ByteArray {
        // Results have to go to the activity that launched the capture intent.
        val activity = Engine.activity!!
        // peek does not consume the intent, so the following next call still receives it.
        compose.waitFor { shadowOf(activity).peekNextStartedActivityForResult() != null }
        val started = shadowOf(activity).nextStartedActivityForResult
        // Fails early if the app started something other than a still-image capture.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.intent.action)
        // The app supplies the output URI; the fake camera has to write to exactly that URI for
        // the app to find the photo.
        val out = started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri::class.java)!!
        val bytes = jpeg()
        // Writes through the content resolver so that any URI the app's provider hands out
        // resolves to the right file.
        activity.contentResolver.openOutputStream(out)!!.use { it.write(bytes) }
        // An empty result Intent is enough, because the photo already sits at EXTRA_OUTPUT.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, Intent())
        return bytes
    }

    /** Engine.initializeReposting as HOME's banner calls it, its 5 s pauses on virtual time. */
    private fun repostOnVirtualTime() {
        // With Main set to a StandardTestDispatcher, runTest uses that dispatcher's scheduler, so
        // the reposting delays are skipped instead of waited out.
        Dispatchers.setMain(StandardTestDispatcher())
        // resetMain runs even when reposting throws, so later tests get the real main dispatcher
        // back.
        try { runTest { Engine.initializeReposting() } } finally { Dispatchers.resetMain() }
    }
}
