/*
 * Runs a single-activity Compose app: onCreate prepares the shared Engine with a private
 * preferences store, builds a navigation graph keyed by string routes, and overlays an alert
 * whenever Engine.msg is non-empty. Greeting is the start screen. It first runs a version check
 * and, if an update is required, stops on a dialog that can only exit the app. Otherwise it
 * restores the saved login from preferences and clears the back stack while navigating to field
 * selection or home. The remaining top-level functions format dates and times, pick a time from a
 * "<br>"-separated string, intercept back presses and validate six-digit birth dates.
 */
package com.ellanix.workon_worker_new1

import android.content.Context
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.foundation.layout.Box
import androidx.fragment.app.FragmentActivity
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.ellanix.ui.AdminLog
import com.ellanix.ui.Agreement
import com.ellanix.ui.FieldSelect
import com.ellanix.ui.IdCard
import com.ellanix.ui.LogEnter
import com.ellanix.ui.LogStats
import com.ellanix.ui.NoticeList
import com.ellanix.ui.Settings
import com.ellanix.ui.TakePhoto
import com.ellanix.workon_worker_new1.ui.theme.WorkOnTheme
import android.util.Log
import androidx.activity.OnBackPressedCallback
import androidx.activity.OnBackPressedDispatcher
import androidx.activity.compose.LocalOnBackPressedDispatcherOwner
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ellanix.Engine
import com.ellanix.GPSInfo
import com.ellanix.GeofenceViewModel
import com.ellanix.User
import com.ellanix.VersionChecker
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.time.format.DateTimeParseException
import java.time.format.ResolverStyle
import kotlin.system.exitProcess

class MainActivity : FragmentActivity() {
    /**
     * Assigned only inside setContent, so reading it before the first composition throws; Greeting
     * reaches it through Engine.activity.
     */
    lateinit var navController: NavHostController

    /**
     * Scoped to the activity, so every screen given geoModel shares one instance, including the
     * gpses list that Greeting fills.
     */
    private val geoModel: GeofenceViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before setContent, because Greeting's effect reads Engine.prefs,
        // Engine.activity and Engine.apiService.
        Engine.prepare(this, getSharedPreferences("WORKON_WORKER", Context.MODE_PRIVATE))
        setContent {
            WorkOnTheme {
                // remember keeps the same controller across recompositions even though this
                // assignment runs again each time.
                navController = rememberNavController()
                Box {
                    NavHost(navController = navController, startDestination = "GREETING") {
                        composable("GREETING") { Greeting(name = "WORKON", geoModel = geoModel) }
                        // routeName is nullable with no default, so a bare "FIELD_SELECT" route
                        // passes null to FieldSelect.
                        composable("FIELD_SELECT?routeName={routeName}",
                            arguments = listOf(navArgument("routeName") { nullable = true })) {
                            FieldSelect(routeName = it.arguments?.getString("routeName"), geoModel = geoModel)
                        }
                        composable("USER_LOGIN") { UserLogin() }
                        composable("AGREEMENT") { Agreement() }
                        // The default "" means the ?: fallback only applies when the arguments
                        // bundle itself is missing.
                        composable("HOME?title={title}", arguments = listOf(navArgument("title") { defaultValue = "" })) {
                            Home(geoModel = geoModel, name = it.arguments?.getString("title") ?: "")
                        }
                        composable("SETTINGS") { Settings() }
                        composable("NOTICE?field_code={field_code}", arguments = listOf(navArgument("field_code") { defaultValue = "" })) {
                            NoticeList(fieldCode = it.arguments?.getString("field_code") ?: "")
                        }
                        composable("USER_LOG") { UserLog(geoModel = geoModel) }
                        // All three arguments are strings, so workon_seq arrives as "1" rather
                        // than a number when omitted.
                        composable("TAKE_PHOTO?workon_id={workon_id}&log_type={log_type}&workon_seq={workon_seq}",
                            arguments = listOf(
                                navArgument("workon_id") { defaultValue = "" },
                                navArgument("log_type") { defaultValue = "ENTER" },
                                navArgument("workon_seq") { defaultValue = "1" })) {
                            TakePhoto(
                                workon_id = it.arguments?.getString("workon_id") ?: "",
                                log_type = it.arguments?.getString("log_type") ?: "ENTER",
                                workon_seq = it.arguments?.getString("workon_seq") ?: "1",
                                geoModel = geoModel
                            )
                        }
                        composable("LOG_STATS") { LogStats(title = "근태 / 식수 현황") }
                        composable("ID_CARD") { IdCard() }
                        composable("ADMIN_LOG") { AdminLog() }
                        composable("LOG_ENTER") { LogEnter(title = "출입 로그", geoModel = geoModel) }
                        // Both log routes share LogEnter; only the leave route sets logType, so
                        // the enter route uses LogEnter's own default.
                        composable("LOG_LEAVE") { LogEnter(title = "퇴소 로그", logType = "LEAVE", geoModel = geoModel) }
                    }
                    // Every validation and server message goes through Engine.msg.
                    if (Engine.msg.isNotEmpty()) {
                        // Confirming or dismissing clears Engine.msg, which removes the dialog on
                        // the next composition.
                        AlertDialog(
                            onDismissRequest = { Engine.msg = "" },
                            confirmButton = { TextButton(onClick = { Engine.msg = "" }) { Text("확인") } },
                            text = { Text(Engine.msg) }
                        )
                    }
                }
            }
        }
    }
}

@Composable
fun Greeting(
    name: String,
    modifier: Modifier = Modifier,
    geoModel: GeofenceViewModel
) {
    val showForceUpdateDialog = remember { mutableStateOf(false) }
    // The Unit key runs this once per entry into composition; the version check precedes the login
    // restore so that a required update can stop navigation.
    LaunchedEffect(Unit) {
        try {
            val apiService = Engine.apiService
            // Without an API service the version check is skipped
            if (apiService != null) {
                val checker = VersionChecker(apiService)
                // Falls back to "0" when the activity or its package info is unavailable.
                val currentVersionName = try {
                    val packageManager = Engine.activity?.packageManager
                    val packageName = Engine.activity?.packageName ?: ""
                    val packageInfo = packageManager?.getPackageInfo(packageName, 0)
                    packageInfo?.versionName ?: "0"
                } catch (e: Exception) {
                    "0"
                }

                val result = checker.check(
                    currentVersionName = currentVersionName,
                    os = "AOS",
                    applicationType = "worker"
                )

                when (result) {
                    is VersionChecker.VersionCheckResult.UpdateRequired -> {
                        showForceUpdateDialog.value = true
                        // Leaving the effect here skips the login restore, so the screen stays on
                        // the update dialog.
                        return@LaunchedEffect
                    }
                    is VersionChecker.VersionCheckResult.Error -> {
                        Log.w("VersionCheck", "Error: ${result.message}")
                    }
                    is VersionChecker.VersionCheckResult.NoData -> {
                        Log.w("VersionCheck", "No data for this os/type")
                    }
                    is VersionChecker.VersionCheckResult.Success -> {
                        // no force update needed; proceed
                    }
                }
            }
        } catch (e: Exception) {
            // Any failure during the check is only logged, and the flow still goes on to the login
            // restore.
            Log.w("VersionCheck", "Exception: ${e.message}")
        }

        val TAG = "SPLASH"
        val prefs = Engine.prefs
        // Also true when prefs is null; in the else branch prefs is smart-cast to non-null.
        if (prefs?.getString("WORKON_ID", null) == null) {
            Log.d(TAG, "Greeting: 워크온 아이디 없음")
            Engine.activity?.navController?.navigate("FIELD_SELECT?routeName=USER_LOGIN") {
                // Clearing the whole back stack means Back cannot return to this splash screen.
                popUpTo(0) // 루프 백스택 비우기
            }
        } else {
            // 로컬 저장 로그인 정보 확인
            val gson = Gson()
            val fieldCode = prefs.getString("FIELD_CODE", null)
            val fieldName = prefs.getString("FIELD_NAME", null)
            // Gson returns null for a null JSON string, which the null check below catches; the
            // TypeToken keeps the List<GPSInfo> element type.
            val gpses: List<GPSInfo>? =  gson.fromJson(prefs.getString("GPSES", null),object : TypeToken<List<GPSInfo>>() {}.type)
            val workonId = prefs.getString("WORKON_ID", null)
            val sawonName = prefs.getString("SAWON_NAME", null)
            val hpNumber = prefs.getString("HP_NUMBER", null)
            // WORK_TYPE and WORKON_SEQ get defaults ("n" and "1"), so they never force a new
            // login.
            val workType = prefs.getString("WORK_TYPE", null) ?: "n"
            val workonSeq = prefs.getString("WORKON_SEQ", null) ?: "1"
            // Any one missing value sends the user back to field selection.
            if(gpses == null || fieldCode == null || fieldName == null || workonId == null || hpNumber == null || sawonName == null){
                //로컬 저장 정보 없는 경우
                Engine.activity?.navController?.navigate("FIELD_SELECT?routeName=USER_LOGIN") {
                    popUpTo(0) // 루프 백스택 비우기
                }
            } else {
                // Values that are not stored locally are filled with empty strings in their
                // positional slots.
                Engine.user = User(fieldCode, workonId, workonSeq, fieldName, "", "", "", sawonName, "", hpNumber, workType, "")
                // Clearing first keeps a rerun of this effect from duplicating the restored GPS
                // entries.
                geoModel.gpses.clear()
                geoModel.gpses.addAll(gpses)
                Engine.selectedField = fieldName
                Engine.selectedFieldCode = fieldCode
                Engine.activity?.navController?.navigate("HOME?title=${sawonName}") {
                    popUpTo(0) // 루프 백스택 비우기
                }
                // Set after the navigate call, so the home route is requested before the flag
                // turns true.
                Engine.isLoggedIn = true
            }
        }
    }
    // onDismissRequest does nothing, so Back or an outside tap cannot close the dialog; both
    // buttons end the process with exitProcess(0).
    if (showForceUpdateDialog.value) {
        AlertDialog(
            onDismissRequest = {},
            confirmButton = {
                TextButton(onClick = {
                    // 앱 종료
                    exitProcess(0)
                }) { Text("업데이트") }
            },
            dismissButton = {
                TextButton(onClick = { exitProcess(0) }) { Text("종료") }
            },
            title = { Text("업데이트 필요") },
            text = { Text("새 버전입니다. 업데이트하시면 최신 상태로 이용 가능합니다.") }
        )
    } else {
        // 필요하면 별도의 UI 표시
        Text(text = "", modifier = modifier)
    }
}

/**
 * Returns eight digits: a four-digit year, then month, then day.
 */
fun getCurrentDate(): String = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMdd"))

/**
 * Returns six digits on a 24-hour clock, e.g. "143005" for 2:30:05 PM.
 */
fun getCurrentTime(): String = LocalDateTime.now().format(DateTimeFormatter.ofPattern("HHmmss"))

/**
 * Trims the input, splits it on "<br>", drops blank parts and returns the last part without one
 * trailing "*"; " 0830<br>1745* " gives "1745", and blank input gives "".
 */
fun extractLatestTime(input: String): String {
    // 여러 줄로 나뉜 문자열을 리스트로 분리 후 trim
    val lines = input.trim().split("<br>").map { it.trim() }.filter { it.isNotEmpty() }

    // Reached only when every part is blank, e.g. "<br>" returns "<br>" unchanged.
    if (lines.isEmpty()) return input.trim().removeSuffix("*")

    // 마지막 줄을 사용하고 '*' 제거
    return lines.last().removeSuffix("*")
}


@Composable
fun BackPressHandler(
    dispatcher: OnBackPressedDispatcher? = LocalOnBackPressedDispatcherOwner.current?.onBackPressedDispatcher, // 기본값으로 현재 dispatcher 사용
    onBackPressed: () -> Unit                                             // 콜백 실행

){
    // The remembered callback below always calls the newest lambda, so a new onBackPressed does
    // not re-register anything.
    val currentOnBackPressed = rememberUpdatedState(onBackPressed)        //최신 콜백 유지
    val backCallback =remember {
        // Enabled from the start, so while this composable is present it consumes every back press
        // that reaches it first.
        object : OnBackPressedCallback(true){
            override fun handleOnBackPressed() {
                //OnBackPressed 콜백 실행
                currentOnBackPressed.value()
            }
        }
    }

    // Keyed on the dispatcher, so a new dispatcher removes the old registration and adds a fresh
    // one; a null dispatcher registers nothing.
    DisposableEffect(dispatcher){                     // dispatcher 변경 감지 후 콜백 추가/제거
        dispatcher?.addCallback(backCallback)
        onDispose {
            backCallback.remove()                           // Composable 해제시 콜백 제거
        }
    }
}

/**
 * Accepts YYMMDD only when it names a real calendar date.
 */
fun isValidBirthDate(input: String): Boolean{
    // matches needs the whole string to be exactly six ASCII digits, so the toInt below cannot
    // fail.
    if(!input.matches(Regex("\\d{6}"))) return false

    val yy =input.substring(0, 2).toInt()
    val mm =input.substring(2,4)
    val dd =input.substring(4,6)
    // Two-digit years up to 25 map to 20xx and later ones to 19xx: "250101" becomes 2025 and
    // "260101" becomes 1926.
    val fullYear= if (yy<=25) String.format("20%02d",yy) else String.format("19%02d",yy)

    val fullInput = "$fullYear$mm$dd"

    return try{
        // STRICT resolution with "uuuu" rejects impossible days: "000229" passes as 2000-02-29,
        // while "010229" (2001) and "990431" fail.
        val formatter = DateTimeFormatter.ofPattern("uuuuMMdd").withResolverStyle(ResolverStyle.STRICT)
        LocalDate.parse(fullInput, formatter)
        true
    }catch(e: DateTimeParseException){
        false
    }
}
