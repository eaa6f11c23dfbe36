package com.ellanix.workon_worker_new1

import androidx.fragment.app.FragmentActivity

import com.ellanix.Engine
import com.ellanix.LocationForegroundService

suspend fun observeWorkStatus(context: FragmentActivity) {

    // The fetched status is stored before the service check, whichever branch runs.
    val isWorking = Engine.checkWorkStatus()
    Engine.isWorking = isWorking
    // Only mismatches act: if the service already matches the status, nothing starts or stops.
    if (isWorking && !LocationForegroundService.isRunning) {
        // Start location service if working status is true and service isn't running
        Engine.startLocationService(context)
    } else if (!isWorking && LocationForegroundService.isRunning) {
        // Stop location service if working status is false and service is running
        Engine.stopLocationService(context)
        Engine.lastLocationLog = "퇴근 처리 - 위치 전송 종료"
    }
}
