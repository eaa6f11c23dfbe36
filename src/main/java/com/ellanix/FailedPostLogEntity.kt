/*
 * Room entity for one row of the failed_posts_logs table, storing a failed post's work fields,
 * location, result and message as strings.
 */
package com.ellanix

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Leaving id at 0 lets Room generate the key on insert; timestamp defaults to construction time in
 * epoch milliseconds.
 */
@Entity(tableName = "failed_posts_logs")
data class FailedPostLogEntity(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    val workonId: String,
    val workonSeq: String,
    val workonFieldCode: String,
    val workonDate: String,
    val workonTime: String,
    val workonSn: String,
    val workonType: String,
    val isRealtime: String,
    val isPhoto: String,
    val isPhone: String,
    val bcMajor: String,
    val bcMinor: String,
    val hpNumber: String,
    val lat: String,
    val lon: String,
    val resultType: String,
    val message: String,
    val uploadPhotoUri: String,
    val timestamp: Long = System.currentTimeMillis() // 실패한 시점 기록용
)
