/*
 * Holds app-wide state and services in a singleton: Compose-observable flags that screens read and
 * write, plus the Retrofit API client, SharedPreferences and the Room database. prepare must run
 * before anything else, because the network, preference and database calls go through fields it
 * sets (db is lateinit, and apiService and activity are force-unwrapped in the resend paths).
 * Failed uploads stored in Room are resent by initializeReposting, which then calls
 * checkoutFailedReports. That method either stops or waits and calls initializeReposting again,
 * with the number of passes bounded by retriedCount. Navigation, messages, logout and the location
 * foreground service all act through the held MainActivity.
 */
package com.ellanix

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.util.Log
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.core.content.ContextCompat
import com.skydoves.sandwich.adapters.ApiResponseCallAdapterFactory
import com.ellanix.workon_worker_new1.MainActivity
import java.io.File
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object Engine {
    lateinit var db: AppDatabase
    /**
     * Null until prepare runs; navigation and service calls use ?. and silently do nothing while
     * it is null, but postFailedPostLogAgain unwraps it with !!.
     */
    var activity: MainActivity? = null
    var prefs: SharedPreferences? = null
    var retrofit: Retrofit? = null
    var apiService: ApiService? = null
    /**
     * Each mutableStateOf field is Compose snapshot state, so a composable that reads it
     * recomposes when it is assigned.
     */
    var isLoggedIn by mutableStateOf(false)
    var isUploading by mutableStateOf(false) // 업로드 진행
    var isLoading by mutableStateOf(false)
    var msg by mutableStateOf("")
    var errorMsg by mutableStateOf("")
    var showAlert by mutableStateOf(false)
    var user by mutableStateOf<User?>(null)
    var isSuperAdmin by mutableStateOf(false)
    var selectedNotice by mutableStateOf<Notice?>(null)
    var selectedField by mutableStateOf<String?>(null)
    var selectedFieldCode by mutableStateOf<String?>(null)
    var selectedUnregistered by mutableStateOf<Unregistered?>(null)
    var lastLocationLog by mutableStateOf("")
    /**
     * logout sets this to false; checkWorkStatus only returns a status and does not assign it.
     */
    var isWorking by mutableStateOf(false) // 출근 상태
    /**
     * Set to true by checkoutFailedReports once the pass limit is hit with rows still queued, and
     * back to false when both queues are empty.
     */
    var hasFailedReport by mutableStateOf(false)
    var isReposting by mutableStateOf(false)
    /**
     * Counts resend passes in the current cycle; only checkoutFailedReports changes it.
     */
    var retriedCount by mutableStateOf(0)

    /**
     * Builds the HTTP stack, then stores prefs and opens the database; call it once with the live
     * activity before any other member that touches apiService, prefs or db.
     */
    fun prepare(activity: MainActivity, prefs: SharedPreferences) {
        this.activity = activity

        // OkHttpClient 설정
        val httpLoggingInterceptor = HttpLoggingInterceptor().apply {
            // BODY level logs headers and full request and response bodies, including multipart
            // uploads.
            level = HttpLoggingInterceptor.Level.BODY // 로그 레벨 설정
        }
        // Each of connect, read and write is capped at 10 seconds; a timeout surfaces as an
        // exception that the calling methods catch.
        val client = okhttp3.OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS) // 10초 타임아웃
            .readTimeout(10, TimeUnit.SECONDS)
            .writeTimeout(10, TimeUnit.SECONDS)
            .addInterceptor(httpLoggingInterceptor)
            .build()

        // The system property "workon.server" points the app at another server (the stand-in in stubs/).
        val BASE_URL = System.getProperty("workon.server") ?: "https://app-server.example/"

        // Retrofit 초기화
        retrofit =
            Retrofit.Builder()
                .baseUrl(BASE_URL)
                .client(client) // 커스텀 클라이언트 설정
                .addConverterFactory(GsonConverterFactory.create()) // Gson으로 JSON 파싱
                .addCallAdapterFactory(ApiResponseCallAdapterFactory.create()) // Sandwich Call Adapter 추가
                .build()

        // ApiService 생성
        apiService = retrofit!!.create(ApiService::class.java)
        this.prefs = prefs

        db = AppDatabase.getDatabase(activity) // 데이터베이스 초기화
    }


    /**
     * Rebuilds the multipart form from a stored FailedPostEntity; workon_sn reuses workonId, the
     * three flags are fixed to "0" and the beacon fields are empty. Any exception, including a
     * network failure, is ignored, so the row stays queued for the next pass. Unlike the log path,
     * the photo file is not deleted here.
     */
    suspend fun postFailedPostAgain(data: FailedPostEntity) {
        val file = File(data.uploadPhotoUri)
        try {
            val response = apiService!!.postMultiPart(
                workon_id = createPartFromString(data.workonId),
                workon_seq = createPartFromString(data.workonSeq),
                workon_field_code = createPartFromString(data.workonFieldCode),
                workon_date = createPartFromString(data.workonDate),
                workon_time = createPartFromString(data.workonTime),
                workon_sn = createPartFromString(data.workonId),
                workon_type = createPartFromString(data.workonType),
                is_realtime = createPartFromString("0"),
                is_photo = createPartFromString("0"),
                is_phone = createPartFromString("0"),
                bc_major = createPartFromString(""),
                bc_minor = createPartFromString(""),
                hp_number = createPartFromString(data.hpNumber),
                lat = createPartFromString(data.lat),
                lon = createPartFromString(data.lon),
                gps_status = createPartFromString(data.gpsStatus),
                gps_msg = createPartFromString(data.gpsMsg),
                upload_photo = createImagePart(file)
            )
            // Both conditions are needed: for example, HTTP 200 with a body code of "1" leaves the
            // row in place.
            if (response.isSuccessful && response.body()?.code == "0") {
                val message = response.body()?.message
                println("업로드 성공: $message")

                // 성공 시 Room DB에서 삭제
                db.failedPostDao().deleteFailedPostById(data.id)
            }
        } catch (e: Exception) {
        }
    }


    /**
     * Returns true only when something was actually removed. A missing file, zero deleted rows, an
     * unknown scheme or any exception all give false rather than throwing.
     */
    private fun deleteFileFromUri(context: Context, uri: Uri): Boolean {
        return try {
            when (uri.scheme) {
                "file" -> {
                    // A file URI without a path counts as a failed deletion.
                    val path = uri.path ?: return false
                    val file = File(path)
                    if (file.exists()) {
                        file.delete()
                    } else {
                        false
                    }
                }

                "content" -> {
                    val contentResolver = context.contentResolver
                    // Goes through the ContentResolver of the given context; a result of 0 rows
                    // means nothing matched the URI.
                    val rowsDeleted = contentResolver.delete(uri, null, null)
                    rowsDeleted > 0
                }

                else -> {
                    println("Unsupported URI scheme: ${uri.scheme}")
                    false
                }
            }
        } catch (e: SecurityException) {
            println("Permission denied: ${e.message}")
            false
        } catch (e: Exception) {
            println("Error deleting file: ${e.message}")
            false
        }
    }


    /**
     * Every scalar form field is sent as a text/plain part.
     */
    private fun createPartFromString(value: String): RequestBody {
        return value.toRequestBody("text/plain".toMediaTypeOrNull())
    }

    /**
     * The server receives the photo under the part name "upload_photo" with the file's own name.
     * asRequestBody reads the file when the request is written, so a missing file fails during the
     * call, not here.
     */
    private fun createImagePart(file: File): MultipartBody.Part {
        val requestFile = file.asRequestBody("image/*".toMediaTypeOrNull())
        return MultipartBody.Part.createFormData("upload_photo", file.name, requestFile)
    }


    /**
     * Same form as postFailedPostAgain, except it sends result_type and message instead of the GPS
     * status fields. If the request itself throws, the method returns at once and the row stays
     * queued.
     */
    suspend fun postFailedPostLogAgain(data: FailedPostLogEntity) {
        val file = File(data.uploadPhotoUri)
        val response = try {
            apiService!!.postMultiPartLog(
                workon_id = createPartFromString(data.workonId),
                workon_seq = createPartFromString(data.workonSeq),
                workon_field_code = createPartFromString(data.workonFieldCode),
                workon_date = createPartFromString(data.workonDate),
                workon_time = createPartFromString(data.workonTime),
                workon_sn = createPartFromString(data.workonId),
                workon_type = createPartFromString(data.workonType),
                is_realtime = createPartFromString("0"),
                is_photo = createPartFromString("0"),
                is_phone = createPartFromString("0"),
                bc_major = createPartFromString(""),
                bc_minor = createPartFromString(""),
                hp_number = createPartFromString(data.hpNumber),
                lat = createPartFromString(data.lat),
                lon = createPartFromString(data.lon),
                result_type = createPartFromString(data.resultType),
                message = createPartFromString(data.message),
                upload_photo = createImagePart(file)
            )
        } catch (e: Exception) {
            return
        }
        // This try covers only the reading of the response; the request already completed above.
        try {
            if (response.isSuccessful) {
                if (response.body()?.code == "0") {
                    val message = response.body()?.message
                    println("로그 업로드 성공: $message")

                    // Runs in a fresh Main-thread scope, so this function returns before the file
                    // and the row are deleted. The row is removed only when the file deletion
                    // returns true, so a log whose photo file is already gone stays in the queue.
                    CoroutineScope(Dispatchers.Main).launch {
                        if (deleteFileFromUri(activity!!, Uri.fromFile(file))) {
                            // 성공 시 Room DB에서 삭제
                            db.failedPostLogDao().deleteFailedPostLogById(data.id)
                        }
                    }
                }
            }
        } catch (e: Exception) {
        }
    }


    // Room DB에 실패한 전송이 남아 있으면 5초 후 initializeReposting을 다시 호출한다.
    // 재시도 횟수가 3에 도달하면 재시도를 멈추고 hasFailedReport를 true로 설정한다.
    suspend fun checkoutFailedReports() {
        // Both queues are read again here, after the pass that just ran, so rows that pass deleted
        // are not counted.
        val failedReports = db.failedPostDao().getAllFailedPosts()
        val failedLogsReports = db.failedPostLogDao().getAllFailedPostsLogs()
        Log.d("ENGINE", "checkoutFailedReports: ${failedReports.size}")
        Log.d("ENGINE", "checkoutFailedLogsReports: ${failedLogsReports.size}")

        // An empty queue ends the loop and clears both the failure flag and the counter.
        if (failedReports.isEmpty() && failedLogsReports.isEmpty()) {
            hasFailedReport = false
            retriedCount = 0
            return
        }

        // retriedCount is reset when it reaches 3 and when the queue drains, so each new cycle
        // gets its three passes.
        retriedCount += 1

        // Tracing a queue that never drains: the first check raises the count to 1 and resends,
        // the second raises it to 2 and resends, and the third reaches 3, resets it to 0, sets
        // hasFailedReport and stops.
        if (retriedCount >= 3) {
            retriedCount = 0
            hasFailedReport = true
            return
        }

        // Suspends without blocking the thread before the next pass, which calls back into this
        // method when it finishes.
        delay(5000)
        initializeReposting()
    }


    /**
     * One resend pass: flags isReposting for the UI, resends every queued row sequentially in the
     * caller's coroutine, then hands off to checkoutFailedReports to decide whether to repeat.
     */
    suspend fun initializeReposting(
    ) {
        // Main 스레드에서 isReposting 업데이트
        withContext(Dispatchers.Main) {
            isReposting = true
        }

        // Room DB에서 데이터 가져오기
        val failedReports = db.failedPostDao().getAllFailedPosts()
        val failedLogsReports = db.failedPostLogDao().getAllFailedPostsLogs()
        if (failedReports.isNotEmpty() || failedLogsReports.isNotEmpty()) {
            // Each post is awaited before the next one starts, so the pass takes as long as all
            // uploads combined.
            for (data in failedReports) {
                postFailedPostAgain(data)
            }
            // Logs are sent only when the post queue was empty when it was read, even if every
            // post above then succeeded. Queued logs therefore wait at least one more pass behind
            // any failed post.
            if (failedReports.isEmpty()) {
                for (log in failedLogsReports) {
                    try {
                        postFailedPostLogAgain(log)
                    } catch (e: Exception) {
                        // An exception that escapes postFailedPostLogAgain drops that log row
                        // without resending it.
                        Log.d("ENGINE", "initializeReposting: ${e.localizedMessage}")
                        db.failedPostLogDao().deleteFailedPostLogById(log.id)
                    }
                }
            }
        }

        // Main 스레드에서 isReposting 업데이트
        withContext(Dispatchers.Main) {
            isReposting = false
        }

        // Called even when nothing was queued; in that case it resets the counter and flag and the
        // loop ends.
        checkoutFailedReports()
    }


    // 메세지 보여주기
    fun showMsg(msgStr: String) {
        // A one-argument call resolves to this overload, since Kotlin prefers the candidate that
        // needs no default values. Empty strings are ignored, so this cannot clear msg.
        if (msgStr.isNotEmpty()) {
            CoroutineScope(Dispatchers.Main).launch {
                msg = msgStr
            }
        }
    }

    //메세지 보여주고 자동 닫기 여부, 닫기 시간 지정가능. default: 1000ms 후 닫힘
    fun showMsg(msgStr: String, autoClose: Boolean = false, duration: Long = 1000) {
        // Only calls that pass autoClose or duration reach this overload. With autoClose true and
        // the default duration, msg is set and then emptied 1000 ms later, whatever it holds by
        // then.
        if (msgStr.isNotEmpty()) {
            CoroutineScope(Dispatchers.Main).launch {
                msg = msgStr
                if (autoClose) {
                    delay(duration)
                    msg = ""
                }
            }
        }
    }


    // 실제 출근 상태 확인 함수 (API 호출) - 출퇴근 판단 로직
    suspend fun checkWorkStatus(): Boolean {
        // Without a logged-in user or a chosen field there is nothing to ask the server, so the
        // result is simply false.
        val currentUser = user ?: return false
        val fieldCode = selectedFieldCode ?: return false
        // The server is queried for today's entries with the date as an eight-digit yyyyMMdd
        // string.
        val today = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMdd"))
        return try {
            val response = apiService?.getWorkonTypeCheck(fieldCode, today, currentUser.workon_id)
            if (response != null && response.isSuccessful) {
                val logs = response.body()?.data
                if (!logs.isNullOrEmpty()) {
                    // Only the last entry in the returned list decides; a last workon_type of "10"
                    // gives true and any other value gives false.
                    val workonType = logs.last().workon_type
                    val workingStatus = workonType == "10"
                    Log.d("ENGINE", "checkWorkStatus: workon_type=$workonType, isWorking=$workingStatus")
                    workingStatus
                } else {
                    Log.d("ENGINE", "checkWorkStatus: 미출근")
                    false
                }
            } else {
                // A null apiService lands here too and logs a null code.
                Log.w("ENGINE", "checkWorkStatus: API 호출 실패 ${response?.code()}")
                false
            }
        } catch (e: Exception) {
            Log.e("ENGINE", "checkWorkStatus: ${e.message}")
            false
        }
    }

    /**
     * Resets the local work state and stops location tracking before the asynchronous cleanup, so
     * the service stops even if navigation never happens.
     */
    fun logout() {
        isWorking = false
        lastLocationLog = ""
        activity?.let { stopLocationService(it) }

        CoroutineScope(Dispatchers.IO).launch {
            // clear removes every stored preference, not only the login keys.
            prefs?.edit()?.apply {
                clear()
                commit()
                apply()
            }
            // Navigation must run on the main thread; popUpTo(0) empties the back stack, so Back
            // cannot return to signed-in screens.
            CoroutineScope(Dispatchers.Main).launch {
                isSuperAdmin = false

                activity?.navController?.navigate("USER_LOGIN") {
                    popUpTo(0)
                }
            }
        }
    }


    /**
     * Both helpers post to the main thread and do nothing before prepare has set activity.
     */
    fun move(route: String) {
        CoroutineScope(Dispatchers.Main).launch {
            activity?.navController?.navigate(route)
        }
    }

    fun pop() {
        CoroutineScope(Dispatchers.Main).launch {
            activity?.navController?.popBackStack()
        }
    }

    // 위치 foreground service 시작
    fun startLocationService(context: Context) {
        val intent = Intent(context, LocationForegroundService::class.java)
        // ContextCompat chooses between startForegroundService and startService depending on the
        // API level.
        ContextCompat.startForegroundService(context, intent)
        Log.d("ENGINE", "Location foreground service started")
    }

    // 위치 foreground service 중지
    fun stopLocationService(context: Context) {
        context.stopService(Intent(context, LocationForegroundService::class.java))
        Log.d("ENGINE", "Location foreground service stopped")
    }

    // 위치 1회 전송
    fun sendLocationOnce(lat: String, lon: String) {
        // A missing user, a missing field or an empty coordinate ends the call before anything is
        // saved.
        val currentUser = user ?: return
        val fieldCode = selectedFieldCode ?: return
        if (lat.isEmpty() || lon.isEmpty()) return

        // A single timestamp feeds both strings, so the date and the time always describe the same
        // instant.
        val now = LocalDateTime.now()
        val dateStr = now.format(DateTimeFormatter.ofPattern("yyyyMMdd"))
        val timeStr = now.format(DateTimeFormatter.ofPattern("HHmmss"))
        CoroutineScope(Dispatchers.IO).launch {
            // DB에 먼저 저장
            val dao = db.locationReportDao()
            // The row is written before the request so the location survives a failed send. The
            // returned id lets the success branch mark exactly this row.
            val reportId = dao.insertLocationReport(
                LocationReportEntity(
                    workonId = currentUser.workon_id,
                    workonSeq = currentUser.workon_seq,
                    workonFieldCode = fieldCode,
                    workonDate = dateStr,
                    workonTime = timeStr,
                    hpNumber = currentUser.hp_number,
                    lat = lat,
                    lon = lon,
                    gpsStatus = "S",
                    gpsMsg = "GPS_NORMAL"
                )
            )
            Log.d("ENGINE", "Initial location saved to DB: lat=$lat, lon=$lon")

            // 서버로 전송 시도
            try {
                val resp = apiService?.sendLocation(
                    workon_id = currentUser.workon_id,
                    workon_seq = currentUser.workon_seq,
                    workon_field_code = fieldCode,
                    workon_date = dateStr,
                    workon_time = timeStr,
                    workon_sn = currentUser.workon_id,
                    workon_type = "10",
                    is_realtime = "Y",
                    is_photo = "N",
                    is_phone = "0",
                    hp_number = currentUser.hp_number,
                    lat = lat,
                    lon = lon,
                    gps_status = "S",
                    gps_msg = "GPS_NORMAL"
                )
                // A null response (no apiService) or a non-2xx status leaves the row unsent in the
                // database.
                if (resp?.isSuccessful == true) {
                    // 성공 시 DB에서 삭제
                    dao.markAsSent(reportId)
                    // After marking this row, the DAO is asked to delete sent reports, which can
                    // include rows other than this one.
                    dao.deleteSentReports()
                    Log.d("ENGINE", "Initial location sent: lat=$lat, lon=$lon")
                } else {
                    Log.w("ENGINE", "Initial location send failed: ${resp?.code()}, saved in DB for retry")
                }
            } catch (e: Exception) {
                Log.e("ENGINE", "Initial location send error: ${e.message}, saved in DB for retry")
            }
        }
    }

}
