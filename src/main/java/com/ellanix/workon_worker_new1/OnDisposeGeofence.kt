/*
 * Cleanup result for a Compose DisposableEffect. When the effect leaves composition, it stops
 * geofencing on the view model and then detaches the given observer from the owner's lifecycle.
 */
package com.ellanix.workon_worker_new1

import android.util.Log

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

import com.ellanix.GeofenceViewModel

class OnDisposeGeofence(
    private val geoModel: GeofenceViewModel,
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver
) : DisposableEffectResult {

    override fun dispose() {
        Log.d("Lifecycle", "onDispose: Removing lifecycle observer, stopping geofencing just in case.")
        // Geofencing is stopped whatever the current lifecycle state is.
        geoModel.stopGeofencing()
        // After removal, the observer gets no further lifecycle events from this owner.
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}
