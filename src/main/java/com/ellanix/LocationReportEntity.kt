package com.ellanix

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * isSent starts false and timestamp takes creation time unless passed; coordinates stay strings.
 */
@Entity(tableName = "location_reports")
data class LocationReportEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val workonId: String,
    val workonSeq: String,
    val workonFieldCode: String,
    val workonDate: String, // 작업 날짜
    val workonTime: String, // 작업 시간

    val hpNumber: String, // 전화번호
    val lat: String, // 위도
    val lon: String, // 경도

    val gpsStatus: String, // 기기 GPS 상태코드
    val gpsMsg: String, // 기기 GPS 상태메시지

    @ColumnInfo(name = "is_sent") val isSent: Boolean = false, // 업로드 완료 여부
    val timestamp: Long = System.currentTimeMillis()
)
