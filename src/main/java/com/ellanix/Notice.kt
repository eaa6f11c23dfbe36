/*
 * Gson model of one notice: its number, title, body and creation date, all kept as non-null
 * strings.
 */
package com.ellanix

import com.google.gson.annotations.SerializedName

data class Notice(
    @SerializedName("notice_no")
    val notice_no: String,
    @SerializedName("title")
    val title: String,
    @SerializedName("content")
    val content: String,
    @SerializedName("create_date")
    val create_date: String
)
