/*
 * Turns the server's version-check reply into one of four results. check calls
 * apiService.versionCheck and first rejects a failed HTTP status or an empty body, then any body
 * code other than "0". Only after both checks does it compare the returned version with the
 * installed one through compareVersions. Any exception thrown along the way becomes an Error
 * carrying its message, so callers always receive a result.
 */
package com.ellanix

/**
 * Asks the server for the newest app version of this os and application type and compares it with
 * the installed one.
 */
class VersionChecker(private val apiService: ApiService) {

    sealed class VersionCheckResult {
        object UpdateRequired : VersionCheckResult()
        data class Error(val message: String) : VersionCheckResult()
        object NoData : VersionCheckResult()
        object Success : VersionCheckResult()
    }

    suspend fun check(currentVersionName: String, os: String, applicationType: String): VersionCheckResult {
        return try {
            val response = apiService.versionCheck(currentVersionName, os, applicationType)
            val body = response.body()
            // A non-successful status or a missing body gives Error with the HTTP code, before the
            // body's own code is looked at.
            if (!response.isSuccessful || body == null) {
                VersionCheckResult.Error("HTTP ${response.code()}")
            } else if (body.code != "0") {
                VersionCheckResult.Error(body.message)
            } else {
                val latest = body.data?.version
                when {
                    // Null data, a null version and an empty string all give NoData, so no
                    // comparison runs.
                    latest.isNullOrEmpty() -> VersionCheckResult.NoData
                    // Only a strictly older installed version needs an update: installed "1.2.9"
                    // against "1.2.10" compares 9 with 10 and returns -1, while equal or newer
                    // gives Success.
                    compareVersions(currentVersionName, latest) < 0 -> VersionCheckResult.UpdateRequired
                    else -> VersionCheckResult.Success
                }
            }
        } catch (e: Exception) {
            // The exception's message is used, or its string form when the message is null.
            VersionCheckResult.Error(e.message ?: e.toString())
        }
    }

    // "1.2.10" > "1.2.9": each dot-separated part is compared as a number, a missing part counts as 0.
    private fun compareVersions(a: String, b: String): Int {
        // A part that is not an integer becomes 0, so "1.0-beta" splits into "1" and "0-beta" and
        // reads as [1, 0].
        val x = a.split(".").map { it.toIntOrNull() ?: 0 }
        val y = b.split(".").map { it.toIntOrNull() ?: 0 }
        for (i in 0 until maxOf(x.size, y.size)) {
            val c = (x.getOrElse(i) { 0 }).compareTo(y.getOrElse(i) { 0 })
            if (c != 0) return c
        }
        return 0
    }
}
