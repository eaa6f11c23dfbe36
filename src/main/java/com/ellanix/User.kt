/*
 * Gson model of one login record. It holds the field code and name, workon id and sequence,
 * workon_ym, sawon type, name and jumin id, phone numbers, work type and remark. Every property is
 * a non-null String read from the JSON key of the same name.
 */
package com.ellanix

import com.google.gson.annotations.SerializedName

data class User(
    @SerializedName("workon_field_code")
    val workon_field_code: String,
    @SerializedName("workon_id")
    val workon_id: String,
    @SerializedName("workon_seq")
    val workon_seq: String,
    @SerializedName("field_name")
    val field_name: String,
    @SerializedName("workon_ym")
    val workon_ym: String,
    @SerializedName("sawon_type")
    val sawon_type: String,
    @SerializedName("jumin_id")
    val jumin_id: String,
    @SerializedName("sawon_name")
    val sawon_name: String,
    @SerializedName("tel_number")
    val tel_number: String,
    @SerializedName("hp_number")
    val hp_number: String,
    @SerializedName("work_type")
    val work_type: String,
    @SerializedName("remark")
    val remark: String
)
