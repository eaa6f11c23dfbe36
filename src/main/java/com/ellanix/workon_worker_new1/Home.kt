/*
 * Builds the home screen and drives startup permission requests. The camera request runs first,
 * and its result handler requests fine location. On entry it also checks the latest notice and
 * launches the failed-report check. After the first location fix it checks work status once, then
 * either sends that location and starts the periodic service or records a waiting log. A lifecycle
 * observer starts geofencing on resume and stops it on pause. The observer is removed through
 * OnDisposeGeofence when the composition leaves. The launchers, the startup check, the resume
 * check and the PermissionGrant overlay all share the PermissionViewModel flags.
 */
package com.ellanix.workon_worker_new1

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.util.Log
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import com.ellanix.Engine
import com.ellanix.GeofenceViewModel
import com.ellanix.ui.ComposableLifecycle
import com.ellanix.ui.HomeCell
import com.ellanix.ui.NavBar
import com.ellanix.ui.PermissionGrant
import com.ellanix.ui.PermissionViewModel
import com.ellanix.workon_worker_new1.ui.theme.LightBackground
import com.ellanix.workon_worker_new1.ui.theme.typography
import com.ellanix.workon_worker_new1.ui.theme.ellanix
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.concurrent.Executor
import java.util.concurrent.Executors

/**
 * The geofence view model is supplied by the caller, while the permission model is taken from the
 * view model store; name feeds both the nav bar and the greeting.
 */
@Composable
fun Home(
    modifier: Modifier = Modifier,
    geoModel: GeofenceViewModel ,
    name: String = "홍길동"
) {
    val tag = "HOME"
    // viewModel() returns the instance held by the current ViewModelStoreOwner, so the permission
    // flags survive recomposition and are seen by every reader in this screen.
    val permissionModel: PermissionViewModel = viewModel()
    val context = LocalContext.current
    // The cast throws ClassCastException unless the hosting context is a FragmentActivity, which
    // BiometricPrompt and Engine.startLocationService are given below.
    val activity = context as FragmentActivity
    val lifecycleOwner = LocalLifecycleOwner.current
    val isInsideGeofence by geoModel.isInsideGeofence.collectAsState()
    // Collecting as state makes each new location recompose the screen, which re-evaluates the
    // location key of the one-shot effect and the disabled state of the log cell.
    val currentLocation by geoModel.currentLocation.collectAsState()


    // BIOMETRIC
    val biometricManager = BiometricManager.from(context)
    // remember keeps a single executor across recompositions; the BiometricPrompt callbacks,
    // including the navigation on success, run on this executor's thread.
    val executor = remember { Executors.newSingleThreadExecutor() }
    // This scope is cancelled when Home leaves composition, ending the failed-report check and any
    // work-status observation launched in it.
    val coroutineScope = rememberCoroutineScope()

    // MARK: - PERMISSION

    val locationLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestMultiplePermissions()
    ) { permissions ->
        // 권한 처리 후 위치 업데이트 시작
        val fineLocationGranted = permissions[Manifest.permission.ACCESS_FINE_LOCATION] ?: false
        // A missing key yields null, for example when the request returns an empty map, and is
        // stored as false.
        permissionModel.hasLocationPermission = fineLocationGranted
        Log.d("LocationPermission", "Location permission granted: $fineLocationGranted")
        geoModel.startLocationUpdates()  // 위치 업데이트 시작
    }

    // Registered during composition so the startup effect can launch it; the registration is kept
    // across recompositions.
    val cameraLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestPermission()
    ) { isGranted ->
        permissionModel.hasCameraPermission = isGranted
        Log.d("CameraPermission", "Camera permission granted: $isGranted")

        // 카메라 권한 처리 후 위치 권한 요청
        if(!permissionModel.hasLocationPermission) {
            // If location is still missing, the camera result handler requests it next, so the
            // two requests never run at once.
            locationLauncher.launch(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION))
        } else {
            geoModel.startLocationUpdates() // 권한이 이미 허용된 경우 바로 위치 업데이트 시작
        }
    }


    // This flag drives the notice cell badge and is handed to checkNotice.
    val newNotice = remember { mutableStateOf(false) }

    // Keyed on Unit, so this runs once each time Home enters composition and not on recomposition.
    LaunchedEffect(Unit) {
        Log.d(tag, "Home: CHECK PERMISSION")
        // The flags are refreshed from the system first so the branch below sees current grants;
        // for example, camera granted and location denied goes straight to the location launcher.
        checkAndRequestPermissionsOnForeground(permissionModel, Engine.activity!!)

        // 권한 순차적으로 요청: 카메라 권한 -> 위치 권한
        if(!permissionModel.hasCameraPermission) {
            cameraLauncher.launch(Manifest.permission.CAMERA)
        } else if (!permissionModel.hasLocationPermission) {
            locationLauncher.launch(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION))
        } else {
            geoModel.startLocationUpdates() // 권한이 이미 허용된 경우 바로 위치 업데이트 시작
        }


        // checkNotice only launches a coroutine and returns, so the failed-report check below
        // starts without waiting for the notice request.
        checkNotice(coroutineScope, tag, newNotice)

        coroutineScope.launch {
            checkoutFailedReports()
        }
    }

    // ✅ 위치 최초 확보 후 1회만 전송
    var initialLocationSent by remember { mutableStateOf(false) }
    // coroutineScope는 상위에서 rememberCoroutineScope()로 이미 선언됨

    LaunchedEffect(currentLocation != null) {
        // Keyed on having a location, so later locations neither restart nor cancel this effect
        // while the work-status check is in flight; the flag keeps it to one send.
        if (currentLocation != null && !initialLocationSent) {
            // The flag is set before the suspending status check, so this block cannot send a
            // second time even if it is entered again.
            initialLocationSent = true
            // The server's answer is also stored in Engine.isWorking for other screens to read.
            val isWorking = Engine.checkWorkStatus()
            Engine.isWorking = isWorking
            if (isWorking) {
                // The coordinates come from geoModel.lat and lon, not from the currentLocation
                // value that triggered this effect.
                Engine.sendLocationOnce(geoModel.lat, geoModel.lon)
                // 위치 1회 전송 후 주기적 서비스 시작
                Engine.startLocationService(activity)
            } else {
                // This text appears under the greeting, because the log line is shown whenever it
                // is not empty.
                Engine.lastLocationLog = "미출근 상태 - 위치 전송 대기 중"
            }
        }
    }

    // MARK: - 화면 Lifecycle 관리
    DisposableEffect(lifecycleOwner) {
        // The observer captures permissionModel and coroutineScope, so it reads the latest
        // permission flags at the moment each event arrives.
        val lifecycleObserver = LifecycleEventObserver { _: LifecycleOwner, event: Lifecycle.Event ->
            when (event) {
                Lifecycle.Event.ON_RESUME -> {
                    // Geofencing is started only with location permission; without it, resume
                    // still starts the work-status observation.
                    if (permissionModel.hasLocationPermission) {
                        Log.d("Lifecycle", "ON_RESUME: Starting Geofencing and Location Updates")
                        geoModel.startGeofencing()          // 지오펜싱 시작
                    }
                    // Each resume launches another observeWorkStatus coroutine in the screen
                    // scope, and they all end when that scope is cancelled.
                    coroutineScope.launch {
                        observeWorkStatus(activity)
                    }
                }
                Lifecycle.Event.ON_PAUSE -> {
                    Log.d("Lifecycle", "ON_PAUSE: Stopping Geofencing and Location Updates")
                    // Stopped on pause whether or not it was started, so a resume without
                    // permission followed by a pause still calls stopGeofencing.
                    geoModel.stopGeofencing()   // 지오펜싱 중지
                }
                else -> { /* 다른 이벤트는 처리하지 않음 */ }
            }
        }
        // addObserver replays events up to the current state, so if the screen is already resumed,
        // ON_RESUME fires right away.
        lifecycleOwner.lifecycle.addObserver(lifecycleObserver)

        // Dispose 함수에서 Observer 제거
        onDispose {
            // OnDisposeGeofence receives the observer so it can be removed; otherwise it would
            // outlive this composition.
            OnDisposeGeofence(geoModel, lifecycleOwner, lifecycleObserver).dispose()
        }
    }

    // The outer Box lets PermissionGrant, drawn after the column, sit on top of the whole screen.
    Box(modifier = Modifier.fillMaxSize()) {
        Column(
            modifier = modifier
                .fillMaxSize()
                .background(LightBackground), // 배경색 설정

            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            Box {
                NavBar(name = name)

                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(56.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.End
                ) {

                    Icon(
                        imageVector = Icons.Default.Settings,
                        contentDescription = null,
                        modifier = Modifier
                            .padding(16.dp)
                            .clickable { Engine.activity?.navController?.navigate("SETTINGS") }
                    )
                }
            }

            // The caller's modifier is applied to both this column and the outer one.
            Column(
                modifier = modifier.verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(16.dp)
            ) {
                Spacer(modifier = Modifier.height(6.dp))

                Text("$name 님, 안녕하세요.",
                     modifier = Modifier.padding(horizontal = 24.dp, vertical = 8.dp),
                     style = typography.bodyMedium ,
                )

                // 마지막 위치 로그 표시
                if (Engine.lastLocationLog.isNotEmpty()) {
                    Text(
                        text = Engine.lastLocationLog,
                        modifier = Modifier.padding(horizontal = 24.dp),
                        style = typography.bodySmall,
                        color = Color.Gray
                    )
                }

                // 출/퇴근 정보 재제출 배너
                if (Engine.hasFailedReport) {
                    Row(modifier = Modifier.padding(horizontal = 24.dp)
                        .fillMaxWidth()
                        .height(122.dp)
                        .clip(RoundedCornerShape(8.dp))
                        .clipToBounds()
                        .background(ellanix)
                        .clickable {
                            // The reposting runs in a new IO scope that is not tied to Home, so it
                            // continues after the screen is left.
                            CoroutineScope(Dispatchers.IO).launch {
                                initializeReposting()
                            }
                        },
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.Start)
                    {
                        Text("여기를 눌러 출/퇴근 정보를\n다시 제출해 주세요.",
                             modifier = Modifier.padding(horizontal = 24.dp,vertical = 8.dp),
                             style = typography.displayLarge,
                             color = Color.White // 글자 색상
                        )
                    }

            }
                // A null field code becomes an empty query value, giving the route
                // "NOTICE?field_code=".
                HomeCell(img          = ImageVector.vectorResource(R.drawable.notice),
                         title        = "공지사항",
                         newItem      =  newNotice.value,
                         onClick      = { val fieldCode = Engine.selectedFieldCode
                                            Engine.move("NOTICE?field_code=${fieldCode ?: ""}") })

                // This text and the disabled state of the log cell both depend on there being no
                // location fix yet.
                if (currentLocation == null) {
                    Text(
                        text = "현재 위치 파악 중...",
                        modifier = Modifier.padding(horizontal = 24.dp, vertical = 16.dp)
                    )
                }
                // The cell stays disabled until currentLocation is set, so attendance can only be
                // logged after a fix.
                HomeCell(img        = ImageVector.vectorResource(R.drawable.log),
                         title      = "출 / 퇴근 등록",
                         isDisabled = (currentLocation == null),
                         onClick    = {
                                       if (hasBiometricCapability(biometricManager) == BiometricManager.BIOMETRIC_SUCCESS)
                                           showBiometricPrompt(activity, executor, "USER_LOG") else Engine.move(
                                           "USER_LOG")
                                     })
                // The field name is set before navigating and becomes empty when no user is
                // loaded.
                HomeCell(img        = ImageVector.vectorResource(R.drawable.stats),
                         title      = "근태 / 식수 현황",
                         onClick    = { Engine.selectedField = Engine.user?.field_name ?: ""
                                        Engine.activity?.navController?.navigate("LOG_STATS") })
                HomeCell(img        = ImageVector.vectorResource(R.drawable.idcard),
                         title      = "모바일 신분증",
                         onClick    = { Engine.move("ID_CARD") })

                Spacer(modifier = Modifier.padding(16.dp))
            }
        }

        // PermissionGrant 표시 로직: isLoggedIn 상태일 때만 표시
        if (Engine.isLoggedIn) {
            // The overlay shows only when the user is logged in and either permission is missing.
            if (!permissionModel.hasCameraPermission || !permissionModel.hasLocationPermission) {
                PermissionGrant()
            }
        }

        // 화면 복귀 시 권한 상태 재확인
        ComposableLifecycle { _, event ->
            when (event) {
                // Permissions are checked again on each resume, so grants made outside the app are
                // seen when the user comes back.
                Lifecycle.Event.ON_RESUME -> permissionModel.checkPermission()
                Lifecycle.Event.ON_PAUSE -> {
                }
                else -> { }
            }
        }
    }
}


/**
 * Returns the raw canAuthenticate status for weak biometrics; any status other than
 * BIOMETRIC_SUCCESS (no hardware, none enrolled, and so on) makes the caller skip the prompt and
 * go straight to the route.
 */
private fun hasBiometricCapability(biometricManager: BiometricManager): Int {
    return biometricManager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK)
}

/**
 * A new prompt and callback are built on every tap; only success navigates to routeName, while
 * errors (including cancel) and rejected attempts are just logged.
 */
private fun showBiometricPrompt(
    activity: FragmentActivity,
    executor: Executor,
    routeName: String
) {
    val callback = object : BiometricPrompt.AuthenticationCallback() {
        override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
            super.onAuthenticationError(errorCode, errString)
            System.out.print(errString.toString())
            Log.w("AUTHENTICATION", "${errorCode}-${errString}")
        }

        // BiometricPrompt calls this for each rejected attempt while the prompt stays open; an
        // error callback follows only when the prompt ends.
        override fun onAuthenticationFailed() {
            super.onAuthenticationFailed()
            Log.w(javaClass.simpleName, "Authentication failed for an unknown reason")
        }

        override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
            super.onAuthenticationSucceeded(result)
            Engine.move(routeName)
        }
    }
    val biometricPrompt = BiometricPrompt(activity, executor, callback)
    // A negative button text is required when device-credential fallback is not allowed, otherwise
    // build() throws.
    val promptInfo = BiometricPrompt.PromptInfo.Builder()
        .setTitle("생체 인증을 해주세요.")
        .setNegativeButtonText("취소")
        .build()
    biometricPrompt.authenticate(promptInfo)
}

/**
 * Writes both flags from the current grant state and makes no permission request itself.
 */
private fun checkAndRequestPermissionsOnForeground(
    permissionModel: PermissionViewModel,
    context: Context
) {
    permissionModel.hasCameraPermission = ContextCompat.checkSelfPermission(
        context,
        Manifest.permission.CAMERA
    ) == PackageManager.PERMISSION_GRANTED
    permissionModel.hasLocationPermission = ContextCompat.checkSelfPermission(
        context,
        Manifest.permission.ACCESS_FINE_LOCATION
    ) == PackageManager.PERMISSION_GRANTED
}

/**
 * Fire-and-forget: the caller gets no result, and newNotice is changed only through the
 * main-thread comparison.
 */
private fun checkNotice(
    coroutineScope: CoroutineScope,
    tag: String,
    newNotice: MutableState<Boolean>
) {
    coroutineScope.launch {
        val prefs = Engine.prefs   // prefs 취득

        // The last-read date is read before the network call and handed to the comparison; the !!
        // throws inside the coroutine when prefs is null.
        val lastReadDate = prefs?.getString("NOTICE_DATE", "")!! // 앞 회 본 날짜

        // Engine.apiService 가 null 일 수도 있으니 안전하게 처리
        val apiService = Engine.apiService
        // Without an API service the coroutine ends after a message, and the badge flag is left
        // unchanged.
        if (apiService == null) {
            Engine.showMsg("API 서비스 없음")
            return@launch
        }

        try {
            val fieldCode = Engine.selectedFieldCode
            // A null field code is sent as an empty string; only one row from page 0 is requested.
            val response = apiService.noticeList(fieldCode ?: "", start_page = 0, max_row = 1)

            if (response.isSuccessful) {  // 통신 성공
                val result = response.body()
                Log.d(tag, "data: ${result?.data}")

                // A missing body or data list ends the check quietly with the badge unchanged.
                if (result == null || result.data == null) return@launch

                // The result code is compared as the string "0"; any other code is dropped without
                // a message.
                val isCode0 = (result.code == "0")
                if (isCode0) {
                    // The comparison runs in a new main-dispatcher scope, outside coroutineScope,
                    // so it still writes newNotice if Home has left composition.
                    CoroutineScope(Dispatchers.Main).launch {
                        checkNotice(result, tag, lastReadDate, newNotice)
                    }
                }
            } else  // 서버 통신 오류
                Engine.showMsg( response.message() )
        } catch (e: Exception) {
            // 공지 조회 실패 시 무시
        }
    }
}
