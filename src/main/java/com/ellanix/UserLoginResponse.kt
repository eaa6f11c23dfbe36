/*
 * Gson envelope of the login reply: result code, message, and a nullable User list.
 */
package com.ellanix

import com.google.gson.annotations.SerializedName

data class UserLoginResponse(
    @SerializedName("code")
    val code: String,
    @SerializedName("message")
    val message: String,
    @SerializedName("data")
    val data: List<User>?
)
