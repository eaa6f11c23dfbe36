package com.ellanix

import com.google.gson.annotations.SerializedName

//근무상태 데이터

data class WorkStatusData(
    @SerializedName("workon_id")
    val workon_id: String,

    @SerializedName("workon_seq")
    val workon_seq: String,

    @SerializedName("workon_field_code")
    val workon_field_code: String,

@SerializedName("workon_ym")
    val workon_ym: String,

@SerializedName("workon_date")
    val workon_date: String,

@SerializedName("workon_time")
    val workon_time: String,

@SerializedName("workon_type")
    val workon_type: String,

@SerializedName("work_type")
    val work_type: String

)
