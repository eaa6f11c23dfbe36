/*
 * Turns geofencing broadcast intents into calls on one Boolean callback. The callback is stored
 * statically in the companion object, so it outlives any single receiver instance. Intents that
 * yield no event, error events, and transitions other than enter and exit are dropped without a
 * call.
 */
package com.ellanix

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofencingEvent

/**
 * Passes a geofence enter (true) or exit (false) to the callback that setGeofenceEventCallback set.
 */
class GeofenceBroadcastReceiver : BroadcastReceiver() {

    companion object {
        /**
         * Only one listener is held at a time: a later set replaces the earlier one, and setting
         * null stops delivery.
         */
        private var callback: ((Boolean) -> Unit)? = null

        fun setGeofenceEventCallback(callback: ((Boolean) -> Unit)?) {
            this.callback = callback
        }
    }

    override fun onReceive(context: Context, intent: Intent) {
        val event = GeofencingEvent.fromIntent(intent) ?: return
        if (event.hasError()) return
        when (event.geofenceTransition) {
            Geofence.GEOFENCE_TRANSITION_ENTER -> callback?.invoke(true)
            Geofence.GEOFENCE_TRANSITION_EXIT -> callback?.invoke(false)
        }
    }
}
