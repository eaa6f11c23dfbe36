/*
 * Gson target for one lat, lon and radius triple, all typed as strings.
 */
package com.ellanix

import com.google.gson.annotations.SerializedName

data class GPSInfo(
    @SerializedName("lat")
    val lat: String,
    @SerializedName("lon")
    val lon: String,
    @SerializedName("radius")
    val radius: String
)
