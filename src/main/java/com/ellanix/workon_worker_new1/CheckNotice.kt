/*
 * Flags a new notice by setting newNotice to true when the first item's create_date differs from
 * the stored noticeDate; the dates are compared as exact strings.
 */
package com.ellanix.workon_worker_new1

import android.util.Log

import androidx.compose.runtime.MutableState

import com.ellanix.NoticeResponse

fun checkNotice(
    response: NoticeResponse,
    tag: String,
    noticeDate: String,
    newNotice: MutableState<Boolean>
) {
    // Empty data leaves newNotice untouched, and nothing here ever sets it back to false.
    if (response.data.isNotEmpty()) {
        val notice = response.data.first()
        Log.d(tag, "checkNotice: ${notice.create_date}")
        Log.d(tag, "checkNotice: ${noticeDate}")
        if(notice.create_date != noticeDate){
            Log.d(tag, "checkNotice: 신규 공지사항 있음")
            newNotice.value = true
        }
    }
}
