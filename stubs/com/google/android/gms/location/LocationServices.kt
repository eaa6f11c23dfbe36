// Stand-in for Google Play services' LocationServices (play-services-location 21.3.0). On the test
// class path it shadows the real class with only getFusedLocationProviderClient, as static methods
// (the main code calls them with invokestatic), answering a LocationManagerFusedClient.
package com.google.android.gms.location

import android.app.Activity
import android.content.Context

object LocationServices {
    @JvmStatic
    fun getFusedLocationProviderClient(context: Context): FusedLocationProviderClient = LocationManagerFusedClient(context)

    @JvmStatic
    fun getFusedLocationProviderClient(activity: Activity): FusedLocationProviderClient = LocationManagerFusedClient(activity)
}
