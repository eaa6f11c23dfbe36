/*
 * Holds one record of vendor, work-site, date, employee and per-step status and photo fields, read
 * and written by Gson through the JSON keys in its annotations. The six status_ suffixes (10, mo,
 * lu, di, ms, 11) reappear as the six photo_ suffixes.
 */
package com.ellanix

import com.google.gson.annotations.SerializedName

data class LogStat(
    //업체코드
    @SerializedName("vendor_code")
    val vendor_code: String?,

    //작업소코드
    @SerializedName("workon_field_code")
    val workon_field_code: String?,

    //작업소명
    @SerializedName("workon_field_name")
    val workon_field_name: String?,

    //날짜
    @SerializedName("workon_date")
    val workon_date: String,

    @SerializedName("workon_id")
    val workon_id: String,

    //전번
    @SerializedName("hp_number")
    val hp_number: String?,

    //직원명
    @SerializedName("sawon_name")
    val sawon_name: String?,

    //직원상세
    @SerializedName("sawon_detail")
    val sawon_detail: String?,

    @SerializedName("status_10")
    val status_10: String?,

    @SerializedName("status_mo")
    val status_mo: String?,

    @SerializedName("status_lu")
    val status_lu: String?,

    @SerializedName("status_di")
    val status_di: String?,

    @SerializedName("status_ms")
    val status_ms: String?,

    @SerializedName("status_11")
    val status_11: String?,

    @SerializedName("photo_10")
    val photo_10: String?,

    @SerializedName("photo_mo")
    val photo_mo: String?,

    @SerializedName("photo_lu")
    val photo_lu: String,

    @SerializedName("photo_di")
    val photo_di: String,

    @SerializedName("photo_ms")
    val photo_ms: String?,

    @SerializedName("photo_11")
    val photo_11: String?,
)
