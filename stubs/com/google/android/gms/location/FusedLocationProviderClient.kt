// Stand-in for Google Play services' FusedLocationProviderClient (play-services-location 21.3.0),
// which cannot run without Play services. On the test class path it shadows the real interface
// with only the members GeofenceViewModel and LocationForegroundService call (same JVM
// signatures), and LocationManagerFusedClient implements them over android.location.LocationManager,
// which Robolectric emulates: a test feeds fixes with
// shadowOf(locationManager).simulateLocation(location) on GPS_PROVIDER.
package com.google.android.gms.location

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper
import android.os.Process
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

interface FusedLocationProviderClient {
    /** Compiles to getLastLocation(): Task<Location>, as in the real interface. */
    val lastLocation: Task<Location>

    fun requestLocationUpdates(request: LocationRequest, callback: LocationCallback, looper: Looper?): Task<Void>

    fun removeLocationUpdates(callback: LocationCallback): Task<Void>
}

/**
 * Fused client over the platform LocationManager of the application context. Without
 * ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION granted, every call answers a Task failed with
 * SecurityException. Updates come from GPS_PROVIDER with minTime 0 and minDistance 0, so every
 * simulated fix is delivered, as LocationResult.create(listOf(fix)), on the looper given.
 */
class LocationManagerFusedClient(context: Context) : FusedLocationProviderClient {
    private val appContext: Context = context.applicationContext ?: context
    private val manager = appContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    private val listeners = HashMap<LocationCallback, LocationListener>()

    private fun permitted(): Boolean =
        listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION).any {
            appContext.checkPermission(it, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED
        }

    private fun <T> denied(): Task<T> =
        Tasks.forException(SecurityException("Client must have ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION permission"))

    private fun done(): Task<Void> = Tasks.forResult(null)

    override val lastLocation: Task<Location>
        get() {
            if (!permitted()) return denied()
            return try {
                val newest = listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)
                    .mapNotNull { manager.getLastKnownLocation(it) }
                    .maxByOrNull { it.time }
                Tasks.forResult(newest)
            } catch (e: Exception) {
                Tasks.forException(e)
            }
        }

    override fun requestLocationUpdates(request: LocationRequest, callback: LocationCallback, looper: Looper?): Task<Void> {
        if (!permitted()) return denied()
        val deliverOn = looper ?: Looper.myLooper() ?: Looper.getMainLooper()
        return try {
            synchronized(listeners) {
                // A callback registered again replaces its earlier registration, as in the real client.
                listeners.remove(callback)?.let { manager.removeUpdates(it) }
                val listener = LocationListener { fix -> callback.onLocationResult(LocationResult.create(listOf(fix))) }
                manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0f, listener, deliverOn)
                listeners[callback] = listener
            }
            done()
        } catch (e: Exception) {
            Tasks.forException(e)
        }
    }

    override fun removeLocationUpdates(callback: LocationCallback): Task<Void> {
        synchronized(listeners) { listeners.remove(callback) }?.let { manager.removeUpdates(it) }
        return done()
    }
}
