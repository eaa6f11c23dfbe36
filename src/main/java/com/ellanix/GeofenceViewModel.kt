package com.ellanix

import android.app.Application
import android.content.Context
import android.location.Location
import android.os.Looper
import android.util.Log
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.AndroidViewModel
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Exposes inside/outside status and the latest fix, checked against the circular areas in gpses.
 */
class GeofenceViewModel(application: Application) : AndroidViewModel(application) {

    private val _isInsideGeofence = MutableStateFlow(false)
    val isInsideGeofence: StateFlow<Boolean> = _isInsideGeofence
    private val _currentLocation = MutableStateFlow<Location?>(null)
    val currentLocation: StateFlow<Location?> = _currentLocation

    private val geofenceHelper: GeofenceHelper = GeofenceHelper(application)

    private val fusedLocationClient: FusedLocationProviderClient =
        LocationServices.getFusedLocationProviderClient(application)
    private var locationCallback: LocationCallback? = null

    var hp_number by mutableStateOf("")
    var lat by mutableStateOf("")
    var lon by mutableStateOf("")
    /**
     * Read on every location update and by getGeofenceResult; an empty list means every position
     * counts as outside.
     */
    var gpses : MutableList<GPSInfo> = mutableListOf()

    init {
        // Receiver events write the same flow as location updates, so whichever source reports
        // last decides the value.
        GeofenceBroadcastReceiver.setGeofenceEventCallback { isInside ->
            _isInsideGeofence.value = isInside
            Log.d("ViewModel", "Geofence status updated via BroadcastReceiver: $isInside")
        }
    }

    /**
     * Returns S when any single area contains the last fix, otherwise F. A null fix and an empty
     * list both give F. Non-numeric lat, lon or radius throws NumberFormatException.
     */
    fun getGeofenceResult(): Pair<String, String> {
        var resultType = "F" // 기본값은 실패("F")
        var resultMessage = "" // 초기 메시지 설정

        // 1. 현재 위치 정보가 있는지 확인
        val currentLocation = _currentLocation.value
        if (currentLocation == null) {
            // 현재 위치를 알 수 없는 경우
            return Pair("F", "현재 위치를 알 수 없습니다.")
        }

        var resultGpsMatched = false // GPS 거리 검사 통과 여부
        var resultGpsDiff: Int? = null // 벗어난 거리 차이 (m)

        // 2. 내부 gpses 리스트를 순회하며 거리 계산 및 검사
        for (gpsInfo in gpses) {
            Log.d("GPS_INFO", "onLocationResult: ${gpsInfo}") // 현재 GPS 정보 로깅

            // The provider name only labels the point; latitude and longitude carry the data.
            val targetLocation = Location("GeofenceCenter").apply {
                latitude = gpsInfo.lat.toDouble()
                longitude = gpsInfo.lon.toDouble()
            }

            val distance: Float = currentLocation.distanceTo(targetLocation)
            val radius = gpsInfo.radius.toDouble()

            // The boundary is inclusive: a distance equal to the radius counts as inside.
            if (distance.toDouble() <= radius) {
                // 지역 안 (성공)
                Log.d("GPS_INFO", "onLocationResult: 지역 안") // 성공 여부 로깅
                resultGpsMatched = true
            } else {
                // 지역 밖 (실패)
                Log.d("GPS_INFO", "onLocationResult: 지역 밖") // 실패 여부 로깅
                // Each outside area overwrites this, so the message reports the last area listed,
                // not the nearest. For example, 130.6 m from a 100 m radius gives 30, because
                // toInt truncates.
                resultGpsDiff = (distance - radius).toInt()
                Log.d("GPS_INFO", "onLocationResult: ${resultGpsDiff}m 벗어남") // 거리 차이 로깅
            }
        }

        // 3. 최종 resultType 및 resultMessage 설정
        if (resultGpsMatched) {
            resultType = "S" // 성공("S")
            resultMessage = "정상 처리 되었습니다."
        } else {
            resultType = "F" // 실패("F")
            // 벗어난 거리 정보가 있다면 포함하여 메시지 생성
            if (resultGpsDiff != null) {
                resultMessage = "${resultGpsDiff}m 벗어났습니다."
            } else {
                // 정확한 원인은 모르지만 실패한 경우
                resultMessage = "범위에서 벗어 났습니다."
            }
        }

        // 4. 결과 반환 (최종 Pair 생성)
        return Pair(resultType, resultMessage)
    }

    // Called by GeofenceService or for initial state
    fun updateGeofenceStatus(inside: Boolean) {
        _isInsideGeofence.value = inside
    }

    fun startGeofencing() {
        Log.d("ViewModel", "Attempting to add Geofence.")

        startLocationUpdates()
    }

    fun stopGeofencing() {
        Log.d("ViewModel", "Attempting to remove Geofences.")
        stopLocationUpdates()
        _isInsideGeofence.value = false
    }

    fun startLocationUpdates() {
        // Stops a second callback from being registered; stopLocationUpdates or a failed request
        // clears it so a later start works.
        if (locationCallback != null) {
            return
        }
        // 1. LocationRequest 생성 (최신 빌더 사용)
        val locationRequest = LocationRequest.Builder(
            Priority.PRIORITY_HIGH_ACCURACY,
            TimeUnit.SECONDS.toMillis(1) // 1초 간격으로 업데이트
        )
            .setWaitForAccurateLocation(true) // 정확도가 있는 첫 결과 우선 대기
            .setMinUpdateIntervalMillis(TimeUnit.SECONDS.toMillis(1)) // 최소 업데이트 간격 (다른 앱 요청 고려)
            .setMaxUpdateDelayMillis(TimeUnit.SECONDS.toMillis(1)) // 최대 업데이트 지연 (배치 처리 시)
            .build()

        // 2. LocationCallback 생성
        locationCallback = object : LocationCallback() {
            override fun onLocationResult(locationResult: LocationResult) {
                // 🟢 위치 결과가 들어올 때 실행됨 🟢
                locationResult.lastLocation?.let { location ->
                    // --- 위치 데이터 처리 ---
                    // 예: 로그 출력
                    Log.d("ViewModel", "Location Update Received: Lat ${location.latitude}, Lng ${location.longitude}")
                    _currentLocation.value = location

                    lat = location.latitude.toString()
                    lon = location.longitude.toString()

                    // Persists every fix with its time so the last position is kept beyond this
                    // ViewModel.
                    getApplication<Application>().getSharedPreferences("WORKON_WORKER", Context.MODE_PRIVATE)
                        .edit()
                        .putString("CACHED_LAT", lat)
                        .putString("CACHED_LON", lon)
                        .putLong("CACHED_TIME", System.currentTimeMillis())
                        .apply()

                    // Uses the same inclusive rule as getGeofenceResult, so the live status and
                    // the reported result agree for the same fix.
                    var currentLocationIsInside = false
                    for(gps in gpses) {
                        val target = Location("GeofenceCenter").apply {
                            latitude = gps.lat.toDouble()
                            longitude = gps.lon.toDouble()
                        }
                        val distance: Float = location.distanceTo(target)
                        val radius = gps.radius.toDouble()

                        if(distance.toDouble() <= radius) {
                            // 현재위치가 지정된 반경내에 있으므로~
                            currentLocationIsInside = true
                        }
                    }
                    if(_isInsideGeofence.value != currentLocationIsInside) {
                        _isInsideGeofence.value = currentLocationIsInside
                    }
                    // -------------------------

                } ?: run {
                    Log.w("ViewModel", "locationResult.lastLocation is null")
                }
            }
        }

        // 3. 위치 업데이트 요청
        try {
            // The main looper delivers callbacks on the main thread, so gpses and the state fields
            // are touched there.
            fusedLocationClient.requestLocationUpdates(
                locationRequest,
                locationCallback!!, // non-null 보장
                Looper.getMainLooper() // 콜백을 메인 스레드에서 실행
            ).addOnFailureListener { locationCallback = null }
            Log.i("ViewModel", "Location updates started.")
        } catch (e: SecurityException) {
            // 권한 오류 처리
            Log.e("ViewModel", "Failed to start location updates due to permissions", e)
            locationCallback = null
        } catch (e: Exception) {
            Log.e("ViewModel", "Failed to start location updates", e)
            // 기타 오류 처리
            locationCallback = null
        }
    }

    /**
     * 위치 업데이트를 중지합니다.
     */
    fun stopLocationUpdates() {
        // Does nothing if updates were never started or are already stopped.
        locationCallback?.let { callback ->
            fusedLocationClient.removeLocationUpdates(callback)
            locationCallback = null // 콜백 참조 제거
            Log.i("ViewModel", "Location updates stopped.")
            if (_isInsideGeofence.value) {
                _isInsideGeofence.value = false
            }
        }
    }

    override fun onCleared() {
        super.onCleared()
        // ViewModel 소멸 시 혹시 남아있을 수 있는 요청이나 리소스 정리
        stopLocationUpdates()
        // This repeats stopLocationUpdates, which then does nothing because the callback is
        // already null.
        stopGeofencing()
        // The static callback captures this ViewModel; clearing it keeps the receiver from holding
        // it or writing into it after clearing.
        GeofenceBroadcastReceiver.setGeofenceEventCallback(null)
    }

}
