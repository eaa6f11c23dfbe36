package com.ellanix

import android.content.Context

/**
 * Holds the context for geofence requests; GeofenceViewModel checks its circles itself from
 * location updates.
 */
class GeofenceHelper(private val context: Context)
