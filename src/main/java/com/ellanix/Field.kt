/*
 * Gson target for one entry pairing a field_code with its field_name.
 */
package com.ellanix

import com.google.gson.annotations.SerializedName

data class Field(
    @SerializedName("field_code")
    val field_code: String,
    @SerializedName("field_name")
    val field_name: String
)
