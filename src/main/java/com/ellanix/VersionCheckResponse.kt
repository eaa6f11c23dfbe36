/*
 * Gson envelope of the version-check reply. Its data, which may be null, holds only the latest
 * version string.
 */
package com.ellanix

import com.google.gson.annotations.SerializedName

data class VersionCheckResponse(
    @SerializedName("code")
    val code: String,
    @SerializedName("message")
    val message: String,
    @SerializedName("data")
    val data: VersionCheckData?
)

data class VersionCheckData(
    @SerializedName("version")
    val version: String
)
