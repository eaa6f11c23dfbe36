/*
 * Gson target for a JSON reply carrying code, message, six tot_count_* totals and a DashBoard
 * list. All six totals are typed as String, so they must be parsed before any arithmetic.
 */
package com.ellanix

import com.google.gson.annotations.SerializedName

data class DashBoardResponse(
    @SerializedName("code")
    val code: String,
    @SerializedName("message")
    val message: String,
    @SerializedName("tot_count_10")
    val tot_count_10: String,
    @SerializedName("tot_count_11")
    val tot_count_11: String,
    @SerializedName("tot_count_di")
    val tot_count_di: String,
    @SerializedName("tot_count_lu")
    val tot_count_lu: String,
    @SerializedName("tot_count_mo")
    val tot_count_mo: String,
    @SerializedName("tot_count_ms")
    val tot_count_ms: String,
    @SerializedName("data")
    val data: List<DashBoard>
)
