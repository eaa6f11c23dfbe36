/*
 * Gson model of one attendance log entry: date, time, type, optional GPS status and message, and
 * registration date, each read from its same-named JSON key.
 */
package com.ellanix

import com.google.gson.annotations.SerializedName

data class LogStatDetail(
    @SerializedName("workon_date")
    val workon_date: String,
    @SerializedName("workon_time")
    val workon_time: String,
    @SerializedName("workon_type")
    val workon_type: String,
    @SerializedName("gps_status")
    val gps_status: String?,
    @SerializedName("gps_msg")
    val gps_msg: String?,
    @SerializedName("reg_date")
    val reg_date: String
)
