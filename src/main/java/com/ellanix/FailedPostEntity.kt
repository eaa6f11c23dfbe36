/*
 * Defines one Room table row that keeps a record's fields as strings, plus a photo URI and a
 * creation time in epoch milliseconds.
 */
package com.ellanix

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Leaving id at 0 lets Room assign a new key on insert, and timestamp defaults to when the object
 * is constructed, not when it is stored.
 */
@Entity(tableName = "failed_posts")
data class FailedPostEntity(
        @PrimaryKey(autoGenerate = true) val id: Long = 0,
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
        val gpsStatus: String,
        val gpsMsg: String,
        val uploadPhotoUri: String,
        val timestamp: Long = System.currentTimeMillis()
)
