/*
 * Gson target for one JSON entry holding vendor_code, vendor_name and sawon_name, each of which
 * may be null.
 */
package com.ellanix

import com.google.gson.annotations.SerializedName

data class DashBoard(
    @SerializedName("vendor_code")
    val vendor_code: String?,
    @SerializedName("vendor_name")
    val vendor_name: String?,
    @SerializedName("sawon_name")
    val sawon_name: String?
)
