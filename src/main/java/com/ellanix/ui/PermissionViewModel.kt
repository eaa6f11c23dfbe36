package com.ellanix.ui

import android.Manifest
import android.app.Application
import android.content.pm.PackageManager
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.core.content.ContextCompat
import androidx.lifecycle.AndroidViewModel

/** Holds whether the app may use the camera and fine location, as Compose state. */
class PermissionViewModel(application: Application) : AndroidViewModel(application) {
    var hasCameraPermission by mutableStateOf(false)
    var hasLocationPermission by mutableStateOf(false)

    init {
        checkPermission()
    }

    /** Reads the current grants into both flags. */
    fun checkPermission() {
        val context = getApplication<Application>()
        hasCameraPermission = ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.CAMERA
        ) == PackageManager.PERMISSION_GRANTED
        hasLocationPermission = ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.ACCESS_FINE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED
    }
}
