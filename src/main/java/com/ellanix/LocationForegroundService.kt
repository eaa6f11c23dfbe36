/*
 * Runs a started foreground service that keeps a latest location fix in memory from fused and
 * native GPS updates. Every 20 minutes it stores that fix as a row through the location report DAO
 * and tries to upload every unsent row. onCreate prepares the fused client, the notification
 * channel and a partial wake lock. onStartCommand is guarded by the shared isRunning flag; it goes
 * foreground, registers both location sources and launches two loops on one IO scope. Both
 * location callbacks write currentLat/currentLon and mirror them into SharedPreferences, which the
 * report loop falls back on. A status loop calls stopSelf once the work status check asks for it,
 * and onDestroy then removes the listeners, cancels the scope and releases the wake lock.
 */
package com.ellanix

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.IBinder
import android.os.Looper
import android.os.PowerManager
import android.util.Log
import androidx.core.app.NotificationCompat
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority
import com.ellanix.workon_worker_new1.R
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.concurrent.TimeUnit
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * 포그라운드 위치 서비스
 *
 * FusedLocationProviderClient로 60초마다 위치 수집 + 20분마다 API 전송
 * WakeLock으로 잠금화면에서도 CPU 유지
 */
class LocationForegroundService : Service() {

    companion object {
        const val TAG = "LocationReportWorker"
        const val CHANNEL_ID = "location_report_channel"
        /**
         * Both startForeground and updateNotification use this ID, so each notify call replaces
         * the ongoing foreground notification instead of posting a second one.
         */
        const val NOTIFICATION_ID = 1001

        // 20분 = 1,200,000ms
        const val REPORT_INTERVAL_MS = 20 * 60 * 1000L
        // 5분마다 퇴근 상태 확인
        const val STATUS_CHECK_INTERVAL_MS = 5 * 60 * 1000L

        /**
         * This lives in the companion object, so it is shared by every instance in the process. It
         * is set only in onStartCommand and cleared only in onDestroy, and while it is true a
         * repeated start command launches no extra loops or listeners.
         */
        var isRunning = false
    }

    /**
     * SupervisorJob keeps a failure in one child loop from cancelling the other. Dispatchers.IO
     * runs the DAO and network calls off the main thread. The whole scope is cancelled in
     * onDestroy, so nothing launched here outlives the service.
     */
    private val serviceScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private var reportJob: Job? = null
    private var statusCheckJob: Job? = null
    private lateinit var fusedLocationClient: FusedLocationProviderClient
    private var locationCallback: LocationCallback? = null
    /**
     * These start as null until the first fix arrives. They are written by callbacks on the main
     * looper and read by the report coroutine on IO. Whether they are non-null at report time
     * decides the "S" or "C" GPS status.
     */
    private var currentLat: Double? = null
    private var currentLon: Double? = null
    /**
     * Held from onCreate until onDestroy; releaseWakeLock sets the field back to null.
     */
    private var wakeLock: PowerManager.WakeLock? = null
    // Native GPS LocationManager (보조 위치 수집)
    private var nativeLocationManager: LocationManager? = null
    private var gpsLocationListener: LocationListener? = null

    override fun onCreate() {
        super.onCreate()
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this)
        createNotificationChannel()
        // Acquired once per service instance here, not per start command, so repeated starts do
        // not stack extra acquisitions.
        acquireWakeLock()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (isRunning) {
            Log.d(TAG, "Foreground service already running, skipping duplicate start")
            return START_STICKY
        }
        isRunning = true

        val notification = createNotification()
        // This works only because onCreate already created the channel that createNotification
        // builds against.
        startForeground(NOTIFICATION_ID, notification)

        // 위치 업데이트 시작 (60초 간격)
        startLocationUpdates()

        // 20분 주기 위치 전송 루프
        startPeriodicReport()

        // 5분 주기 퇴근 상태 확인
        startStatusCheck()

        Log.d(TAG, "Foreground service started")
        // START_STICKY asks the system to recreate the service after killing it; the
        // duplicate-start branch returns the same value.
        return START_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onDestroy() {
        // Clearing the flag first lets a later start command bring the service up again with fresh
        // listeners and loops.
        isRunning = false
        stopLocationUpdates()
        reportJob?.cancel()
        statusCheckJob?.cancel()
        // Cancelling the scope also stops a report or status check that is in progress, at its
        // next suspension point.
        serviceScope.cancel()
        releaseWakeLock()
        Log.d(TAG, "Foreground service stopped")
        super.onDestroy()
    }

    private fun acquireWakeLock() {
        val powerManager = getSystemService(Context.POWER_SERVICE) as PowerManager
        // A partial wake lock keeps the CPU running while the screen is off. acquire() is called
        // without a timeout, so the lock stays held until releaseWakeLock runs.
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "WorkOn:LocationTrackingLock")
        wakeLock?.acquire()
        Log.d(TAG, "WakeLock acquired")
    }

    private fun releaseWakeLock() {
        wakeLock?.let {
            // The isHeld check avoids calling release on a lock that is not held, because that
            // call throws.
            if (it.isHeld) {
                it.release()
                Log.d(TAG, "WakeLock released")
            }
        }
        wakeLock = null
    }

    private fun createNotificationChannel() {
        val channel = NotificationChannel(
            CHANNEL_ID,
            "위치 추적",
            NotificationManager.IMPORTANCE_LOW
        ).apply {
            description = "작업 현장 위치 추적 중"
        }
        val manager = getSystemService(NotificationManager::class.java)
        manager.createNotificationChannel(channel)
    }

    private fun createNotification(text: String = "위치 추적 중..."): Notification {
        return NotificationCompat.Builder(this, CHANNEL_ID)
            .setContentTitle("워크온")
            .setContentText(text)
            .setSmallIcon(R.drawable.ic_launcher_foreground)
            .setOngoing(true)
            .build()
    }

    private fun updateNotification(text: String) {
        val manager = getSystemService(NotificationManager::class.java)
        // createNotification rebuilds the whole notification and changes only the text.
        manager.notify(NOTIFICATION_ID, createNotification(text))
    }

    // 현재 위치를 SharedPreferences에 저장 (fallback용)
    private fun cacheLocation(lat: Double, lon: Double) {
        // SharedPreferences has no Double type, so the coordinates are stored as strings. apply()
        // writes them asynchronously.
        getSharedPreferences("WORKON_WORKER", Context.MODE_PRIVATE)
            .edit()
            .putString("CACHED_LAT", lat.toString())
            .putString("CACHED_LON", lon.toString())
            .putLong("CACHED_LOCATION_TIME", System.currentTimeMillis())
            .apply()
    }

    // SharedPreferences에서 캐시 위치 읽기
    private fun getCachedLocation(): Pair<Double, Double>? {
        val prefs = getSharedPreferences("WORKON_WORKER", Context.MODE_PRIVATE)
        // Returns null if either key is missing or does not parse. For example, a stored "abc" for
        // CACHED_LAT gives null, so a single coordinate is never returned alone.
        val lat = prefs.getString("CACHED_LAT", null)?.toDoubleOrNull() ?: return null
        val lon = prefs.getString("CACHED_LON", null)?.toDoubleOrNull() ?: return null
        return Pair(lat, lon)
    }

    /**
     * 위치 업데이트 시작
     *
     * 시작 시 getLastLocation()으로 즉시 위치 수신 후,
     * requestLocationUpdates()로 60초 간격 지속 수집
     */
    private fun startLocationUpdates() {
        // 시작 시 즉시 마지막 위치 가져오기
        fusedLocationClient.lastLocation
            .addOnSuccessListener { location ->
                if (location != null) {
                    // Seeds the in-memory fix without waiting for the first periodic update. A
                    // null result leaves the fields unchanged.
                    currentLat = location.latitude
                    currentLon = location.longitude
                    cacheLocation(location.latitude, location.longitude)
                    Log.d(TAG, "Last known location: lat=${location.latitude}, lon=${location.longitude}")
                } else {
                    Log.w(TAG, "Last known location is null")
                }
            }
            .addOnFailureListener { e ->
                Log.e(TAG, "Failed to get last location: ${e.message}")
            }

        // 60초 간격 지속 위치 업데이트
        val locationRequest = LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, 60_000L)
            .setMinUpdateIntervalMillis(30_000L)
            .build()

        // The callback is kept in a field so stopLocationUpdates can remove this exact instance.
        locationCallback = object : LocationCallback() {
            override fun onLocationResult(result: LocationResult) {
                // When a result carries several locations, only the newest one is used.
                result.lastLocation?.let { location ->
                    currentLat = location.latitude
                    currentLon = location.longitude
                    cacheLocation(location.latitude, location.longitude)
                    Log.d(TAG, "Location updated: lat=${location.latitude}, lon=${location.longitude}")
                }
            }
        }

        // Asks for high-accuracy fixes every 60 s, accepting them as often as every 30 s,
        // delivered on the main looper. A registration failure is only logged, and the service
        // keeps running on the native GPS source and the fallbacks.
        fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback!!, Looper.getMainLooper())
            .addOnSuccessListener {
                Log.d(TAG, "Location updates registered successfully")
            }
            .addOnFailureListener { e ->
                Log.e(TAG, "Location updates registration FAILED: ${e.message}")
            }

        Log.d(TAG, "Location updates started (60s interval)")

        // Native GPS LocationManager 보조 수집
        startNativeGpsUpdates()
    }

    /**
     * Native LocationManager GPS 위치 수집 (Fused Location 보조)
     *
     * GPS 프로바이더가 켜져 있을 때만 60초마다 위치 수신
     */
    private fun startNativeGpsUpdates() {
        try {
            val locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
            nativeLocationManager = locationManager

            // If GPS is off at this moment, no native listener is registered and there is no retry
            // while this instance lives. nativeLocationManager is still set, so sendLocationReport
            // can query its last known GPS fix.
            if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                Log.w(TAG, "Native GPS provider is disabled")
                return
            }

            // This listener sets the in-memory fix only while it is still null. Once any fix
            // exists, native fixes update only the preference cache, so the cache can hold a newer
            // position than memory.
            val listener = LocationListener { location ->
                // Fused Location이 이미 유효한 위치가 있으면 Native GPS는 보조로만 사용
                // (Fused Location 콜백에서 currentLat/currentLon이 업데이트되므로)
                if (currentLat == null || currentLon == null) {
                    currentLat = location.latitude
                    currentLon = location.longitude
                    cacheLocation(location.latitude, location.longitude)
                    Log.d(TAG, "Native GPS location: lat=${location.latitude}, lon=${location.longitude}")
                } else {
                    cacheLocation(location.latitude, location.longitude)
                }
            }
            gpsLocationListener = listener

            // Updates come no more often than every 60 s, and only after at least 10 m of
            // movement.
            locationManager.requestLocationUpdates(
                LocationManager.GPS_PROVIDER,
                60_000L,
                10f,  // 10미터 이상 이동 시 업데이트
                listener,
                Looper.getMainLooper()
            )

            Log.d(TAG, "Native GPS updates started (60s interval, satellite-only)")
        } catch (e: Exception) {
            // The catch covers errors from the location manager, such as the SecurityException
            // thrown when location permission is not granted.
            Log.e(TAG, "Native GPS start failed: ${e.message}")
        }
    }

    private fun stopLocationUpdates() {
        // Each branch nulls its field after removing the listener, so a second call removes
        // nothing.
        locationCallback?.let {
            fusedLocationClient.removeLocationUpdates(it)
            locationCallback = null
        }
        gpsLocationListener?.let {
            nativeLocationManager?.removeUpdates(it)
            gpsLocationListener = null
        }
        nativeLocationManager = null
    }

    /**
     * 5분 주기 퇴근 상태 확인
     */
    private fun startStatusCheck() {
        statusCheckJob = serviceScope.launch {
            while (isActive) {
                // The delay comes before the check, so the first check runs 5 minutes after start.
                delay(STATUS_CHECK_INTERVAL_MS)
                checkWorkStatusAndStop()
            }
        }

        Log.d(TAG, "Status check started (every 5 min)")
    }

    /**
     * API 호출하여 퇴근 상태 확인 → 퇴근 시 서비스 종료
     */
    private suspend fun checkWorkStatusAndStop() {
        val prefs = getSharedPreferences("WORKON_WORKER", Context.MODE_PRIVATE)
        // Without WORKON_ID or FIELD_CODE the check returns quietly, and the service keeps running
        // until the next cycle.
        val workonId = prefs.getString("WORKON_ID", null) ?: return
        val fieldCode = prefs.getString("FIELD_CODE", null) ?: return
        val dateStr = LocalDate.now().format(DateTimeFormatter.ofPattern("yyyyMMdd"))

        try {
            // Uses Engine.apiService when it is set; otherwise a new client is built on every
            // call.
            val apiService = Engine.apiService ?: createApiService()
            val response = apiService.getWorkonTypeCheck(
                fieldCode = fieldCode,
                workDate = dateStr,
                workonId = workonId
            )

            if (response.isSuccessful) {
                val workStatus = response.body()?.data
                // Stops when the data list is null or empty, or when its last entry has
                // workon_type "11". A non-successful HTTP response leaves the service running.
                if (workStatus.isNullOrEmpty() || workStatus.last().workon_type == "11") {
                    Log.d(TAG, "퇴근 확인 - 위치 전송 서비스 종료")

                    // 자동 퇴근 시 Engine 상태도 동기화
                    withContext(Dispatchers.Main) {
                        Engine.isWorking = false
                        Engine.lastLocationLog = "퇴근 처리되어 위치 전송 종료"
                    }

                    // stopSelf leads to onDestroy, which cancels serviceScope and with it this
                    // coroutine and the report loop.
                    stopSelf()
                }
            }
        } catch (e: Exception) {
            // Any exception is logged, and the next attempt happens one interval later.
            Log.e(TAG, "Status check error: ${e.message}")
        }
    }

    /**
     * 20분 주기 위치 전송 루프
     */
    private fun startPeriodicReport() {
        reportJob = serviceScope.launch {
            while (isActive) {
                // Like the status loop, the first report is sent a full 20 minutes after start,
                // not immediately.
                delay(REPORT_INTERVAL_MS)
                sendLocationReport()
            }
        }

        Log.d(TAG, "Periodic report started (every 20 min)")
    }

    /**
     * 위치 전송: SharedPreferences에서 ID 읽기 → Fused Location → DB 저장 → 미전송 재시도 → 성공 시 DB 삭제
     */
    private suspend fun sendLocationReport() {
        val prefs = getSharedPreferences("WORKON_WORKER", Context.MODE_PRIVATE)
        val workonId = prefs.getString("WORKON_ID", null)
        if (workonId == null) {
            return
        }
        // The sequence defaults to "1" when the key is missing.
        val workonSeq = prefs.getString("WORKON_SEQ", "1") ?: "1"
        val fieldCode = prefs.getString("FIELD_CODE", null)
        if (fieldCode == null) {
            return
        }
        val hpNumber = prefs.getString("HP_NUMBER", "") ?: ""

        // 1차: 메모리에 있는 현재 위치 사용
        var lat = currentLat
        var lon = currentLon
        // 2차: getLastLocation 폴백
        if (lat == null || lon == null) {
            Log.w(TAG, "No cached location, trying getLastLocation fallback...")
            try {
                // Bridges the Task into a suspend call. A failure resumes with null instead of
                // throwing, so only cancellation or listener errors reach the catch.
                val lastLoc = suspendCancellableCoroutine<Location?> { cont ->
                    fusedLocationClient.lastLocation
                        .addOnSuccessListener { cont.resume(it) }
                        .addOnFailureListener { cont.resume(null) }
                }
                if (lastLoc != null) {
                    lat = lastLoc.latitude
                    lon = lastLoc.longitude
                    // Writing back to currentLat/currentLon makes this fix count as direct ("S")
                    // below.
                    currentLat = lat
                    currentLon = lon
                    cacheLocation(lat, lon)
                    Log.d(TAG, "Fallback1 location: lat=$lat, lon=$lon")
                }
            } catch (e: Exception) {
                Log.e(TAG, "Fallback1 location failed: ${e.message}")
            }
        }
        // 3차: Native GPS 마지막 위치
        if (lat == null || lon == null) {
            try {
                // nativeLocationManager is null only after stopLocationUpdates or if
                // startNativeGpsUpdates threw before assigning it.
                val lastGps = nativeLocationManager?.getLastKnownLocation(LocationManager.GPS_PROVIDER)
                if (lastGps != null) {
                    lat = lastGps.latitude
                    lon = lastGps.longitude
                    currentLat = lat
                    currentLon = lon
                    cacheLocation(lat, lon)
                    Log.d(TAG, "Fallback2 native GPS location: lat=$lat, lon=$lon")
                }
            } catch (e: Exception) {
                Log.e(TAG, "Fallback2 native GPS failed: ${e.message}")
            }
        }
        // 4차: SharedPreferences 캐시 (최후 수단)
        if (lat == null || lon == null) {
            // The cached pair is not copied into currentLat/currentLon, so a report built from it
            // is marked cached.
            val cached = getCachedLocation()
            if (cached != null) {
                lat = cached.first
                lon = cached.second
                Log.d(TAG, "Fallback3 cached location: lat=$lat, lon=$lon")
            }
        }
        if (lat == null || lon == null) {
            Log.w(TAG, "No location available for report (all methods failed)")
            return
        }

        val finalLat = lat.toString()
        val finalLon = lon.toString()
        // Example: memory is null and both fused and native lookups fail, but the cache holds
        // 37.5/127.0. The report then uses those values with "C"/"GPS_CACHED". A fix from any of
        // the first three sources gives "S"/"GPS_NORMAL".
        val isDirect = (currentLat != null && currentLon != null)
        val gpsStatus = if (isDirect) "S" else "C"
        val gpsMsg = if (isDirect) "GPS_NORMAL" else "GPS_CACHED"

        // DB 저장
        val dao = AppDatabase.getDatabase(applicationContext).locationReportDao()
        val now = LocalDateTime.now()
        val entity = LocationReportEntity(
            workonId = workonId,
            workonSeq = workonSeq,
            workonFieldCode = fieldCode,
            workonDate = now.format(DateTimeFormatter.ofPattern("yyyyMMdd")),
            workonTime = now.format(DateTimeFormatter.ofPattern("HHmmss")),
            hpNumber = hpNumber,
            lat = finalLat,
            lon = finalLon,
            gpsStatus = gpsStatus,
            gpsMsg = gpsMsg
        )
        // The row is stored before any upload, so a failed upload leaves it in the unsent set for
        // later runs.
        dao.insertLocationReport(entity)

        Log.d(TAG, "Saved location to DB: lat=$finalLat, lon=$finalLon, status=$gpsStatus")

        // 미전송 건 재시도
        val unsent = dao.getUnsentReports()
        Log.d(TAG, "Unsent reports count: ${unsent.size}")
        val timeStr = now.format(DateTimeFormatter.ofPattern("HH:mm"))
        // Formats with the default locale to four decimals; for example, 37.566535 becomes
        // "37.5665".
        val displayLat = String.format("%.4f", lat)
        val displayLon = String.format("%.4f", lon)

        // 재시도 시작 시 Engine 로그 업데이트
        Engine.lastLocationLog = "$timeStr 저장 ($displayLat, $displayLon) | 미전송: ${unsent.size}건"
        // The unsent count already includes the row inserted just above.
        updateNotification("마지막 저장: $timeStr | 미전송 ${unsent.size}건")

        val apiService = Engine.apiService ?: createApiService()
        // Rows are sent one at a time from their stored values, with workon_sn set to workonId and
        // fixed flag values. A failure on one row is logged, and the loop moves on to the next.
        for (report in unsent) {
            try {
                val response = apiService.sendLocation(
                    workon_id = report.workonId,
                    workon_seq = report.workonSeq,
                    workon_field_code = report.workonFieldCode,
                    workon_date = report.workonDate,
                    workon_time = report.workonTime,
                    workon_sn = report.workonId,
                    workon_type = "10",
                    is_realtime = "Y",
                    is_photo = "N",
                    is_phone = "0",
                    hp_number = report.hpNumber,
                    lat = report.lat,
                    lon = report.lon,
                    gps_status = report.gpsStatus,
                    gps_msg = report.gpsMsg
                )

                if (response.isSuccessful) {
                    // Only rows that got a successful HTTP response are marked sent; the others
                    // stay unsent for the next cycle.
                    dao.markAsSent(report.id)
                    Log.d(TAG, "Location report sent: id=${report.id}, lat=${report.lat}, lon=${report.lon}")
                } else {
                    Log.w(TAG, "Location report failed: id=${report.id}, HTTP ${response.code()}")
                }
            } catch (e: Exception) {
                Log.e(TAG, "Location report error: id=${report.id}, ${e.message}")
            }
        }

        // 재시도 완료 후 미전송 건 수 확인
        val remainingUnsent = dao.getUnsentReports().size
        // The count is read again after the loop, so the log and notification reflect what
        // actually went through.
        if (remainingUnsent == 0) {
            Engine.lastLocationLog = "$timeStr 전송완료 ($displayLat, $displayLon)"
            updateNotification("마지막 전송: $timeStr | 전송완료")
        } else {
            Engine.lastLocationLog = "$timeStr 전송실패 - 미전송: ${remainingUnsent}건"
            updateNotification("마지막 전송: $timeStr | 미전송 ${remainingUnsent}건")
        }

        // 전송 완료된 기록 삭제
        dao.deleteSentReports()

        // 24시간 이상 된 레코드 삭제
        val twentyFourHoursAgo = System.currentTimeMillis() - (24 * 60 * 60 * 1000)
        // Sent rows are deleted first. Then the DAO gets a cutoff 86,400,000 ms (24 × 60 × 60 ×
        // 1000) before now to purge older records.
        dao.deleteOldReports(twentyFourHoursAgo)
    }

    /**
     * ApiService 인스턴스 생성
     */
    private fun createApiService(): ApiService {
        // Connect, read and write each time out after 10 seconds.
        val client = OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .writeTimeout(10, TimeUnit.SECONDS)
            .build()

        // The base URL comes from the workon.server system property and falls back to the default
        // when that property is unset.
        val retrofit = Retrofit.Builder()
            .baseUrl(System.getProperty("workon.server") ?: "https://api.example/")
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()

        return retrofit.create(ApiService::class.java)
    }
}
