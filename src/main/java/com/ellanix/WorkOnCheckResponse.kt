/*
 * Holds a server reply's "code" and "message" JSON fields, read by Gson.
 */
package com.ellanix

import com.google.gson.annotations.SerializedName

data class WorkOnCheckResponse(
    @SerializedName("code")
    val code: String,
    @SerializedName("message")
    val message: String
)
