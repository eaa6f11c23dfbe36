/*
 * Carries one admin record as six strings that Gson fills from JSON keys, each @SerializedName
 * matching its own property name.
 */
package com.ellanix

import com.google.gson.annotations.SerializedName

data class AdminUser(
    @SerializedName("admin_id")
    val admin_id: String,
    @SerializedName("field_code")
    val field_code: String,
    @SerializedName("field_name")
    val field_name: String,
    @SerializedName("auth_code")
    val auth_code: String,
    @SerializedName("posit_name")
    val posit_name: String,
    @SerializedName("admin_name")
    val admin_name: String
)
