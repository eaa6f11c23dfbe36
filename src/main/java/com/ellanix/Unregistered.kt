/*
 * Gson model of one unregistered worker: workon id, sawon name and phone number, each a non-null
 * string.
 */
package com.ellanix

import com.google.gson.annotations.SerializedName

data class Unregistered(
    @SerializedName("workon_id")
    val workon_id: String,
    @SerializedName("sawon_name")
    val sawon_name: String,
    @SerializedName("hp_number")
    val hp_number: String
)
