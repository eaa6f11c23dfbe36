package com.ellanix

import android.Manifest
import android.app.Application
import android.hardware.biometrics.BiometricManager
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import androidx.compose.ui.InternalComposeUiApi
import androidx.compose.ui.platform.WindowRecomposerFactory
import androidx.compose.ui.platform.WindowRecomposerPolicy
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.printToString
import androidx.core.content.FileProvider
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.ellanix.stubs.StubServer
import com.ellanix.workon_worker_new1.MainActivity
import java.io.File
import java.time.Duration
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager

/** Shared set-up: the server stand-in on loopback, a clean Engine, and the app started as a user starts it. */
object AppHarness {
    val server: StubServer by lazy {
        StubServer(File("stubs/server-data.json")).also { System.setProperty("workon.server", it.start()) }
    }

    val app: Application get() = ApplicationProvider.getApplicationContext()

    val prefs get() = app.getSharedPreferences("WORKON_WORKER", Context.MODE_PRIVATE)

    /** Engine and the database holder are process-wide: each test starts from a new state. */
    fun reset() {
        org.robolectric.shadows.ShadowLog.stream = System.out
        server.resetRecords()
        Engine.user = null; Engine.isLoggedIn = false; Engine.msg = ""; Engine.isWorking = false
        Engine.selectedField = null; Engine.selectedFieldCode = null; Engine.lastLocationLog = ""
        Engine.hasFailedReport = false; Engine.retriedCount = 0; Engine.isUploading = false; Engine.isSuperAdmin = false
        LocationForegroundService.isRunning = false
        AppDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
        // Process-wide caches that outlive a test's Application: the AndroidViewModel factory (else
        // GeofenceViewModel listens on the first test's LocationManager) and FileProvider's roots.
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance").apply { isAccessible = true }.set(null, null)
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        // A phone without biometrics (Robolectric's claims one): HOME's clock-in cell opens USER_LOG directly.
        Shadow.extract<ShadowBiometricManager>(app.getSystemService(BiometricManager::class.java)).setCanAuthenticate(false)
    }

    fun grantPermissions() = shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION)

    /** A worker of the data file, logged in before the start, as the app saves it. */
    fun saveLogin(id: String = "900101", field: String = "F001") {
        val w = server.workers.first { it.workonId == id }
        val s = server.sites.first { it.fieldCode == field }
        val gps = s.gps.joinToString(",", "[", "]") { """{"lat":"${it.lat}","lon":"${it.lon}","radius":"${it.radius}"}""" }
        prefs.edit().putString("WORKON_ID", w.workonId).putString("FIELD_CODE", s.fieldCode).putString("FIELD_NAME", s.fieldName)
            .putString("GPSES", gps).putString("SAWON_NAME", w.sawonName).putString("HP_NUMBER", w.hpNumber)
            .putString("WORKON_SEQ", w.workonSeq).putString("WORK_TYPE", w.workType).commit()
    }

    /**
     * The app runs on its own window recomposer, as on a device: the compose test rule's recomposer
     * resumes effects on whatever thread finishes a call (an HTTP thread), which the app never meets.
     */
    @OptIn(InternalComposeUiApi::class)
    fun launch(): ActivityScenario<MainActivity> {
        server
        val ruleFactory = WindowRecomposerPolicy.getAndSetFactory(WindowRecomposerFactory.LifecycleAware)
        try {
            return ActivityScenario.launch(MainActivity::class.java)
        } finally {
            WindowRecomposerPolicy.compareAndSetFactory(WindowRecomposerFactory.LifecycleAware, ruleFactory)
        }
    }

    fun feedLocation(lat: Double, lon: Double) {
        val lm = app.getSystemService(LocationManager::class.java)
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(lm).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = lat; longitude = lon; accuracy = 5f; time = System.currentTimeMillis()
        })
    }

    /** Lets the main looper, its frames and the HTTP threads run until the condition holds. */
    fun ComposeTestRule.waitFor(timeoutMs: Long = 10_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (condition()) return
            if (System.currentTimeMillis() > end) throw AssertionError("condition not met in $timeoutMs ms; screen:\n" + screen())
            Thread.sleep(10)
        }
    }

    fun ComposeTestRule.screen(): String {
        val roots = onAllNodes(isRoot())
        return (0 until roots.fetchSemanticsNodes().size).joinToString("\n") { roots[it].printToString() }
    }

    fun ComposeTestRule.waitForText(text: String, substring: Boolean = false, timeoutMs: Long = 10_000) =
        waitFor(timeoutMs) { onAllNodesWithText(text, substring = substring).fetchSemanticsNodes().isNotEmpty() }

    /** Puts a check-in of today on the server stand-in through its HTTP endpoint, as the app's photo post does. */
    fun post(type: String, time: String, id: String = "900101", field: String = "F001") {
        val body = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("workon_id", id).addFormDataPart("workon_field_code", field)
            .addFormDataPart("workon_date", LocalDate.now().format(DateTimeFormatter.ofPattern("yyyyMMdd")))
            .addFormDataPart("workon_time", time).addFormDataPart("workon_type", type)
            .addFormDataPart("upload_photo", "p.jpg", byteArrayOf(1, 2, 3).toRequestBody("image/jpeg".toMediaType()))
            .build()
        val url = AppHarness.server.baseUrl + "interface/setWorkonCheck_new_20250923test.php"
        OkHttpClient().newCall(Request.Builder().url(url).post(body).build()).execute()
            .use { check(it.body!!.string().contains("\"code\":\"0\"")) }
    }
}
