package com.ellanix

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface LocationReportDao {
    /**
     * Inserting an existing id overwrites that row; the returned value is the row id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertLocationReport(report: LocationReportEntity): Long


    // is_sent가 0(false)인 모든 위치 데이터 조회
    @Query("SELECT * FROM location_reports WHERE is_sent = 0 ORDER BY timestamp ASC")
    suspend fun getUnsentReports(): List<LocationReportEntity>

    // --- 서버 전송 성공 시 상태 업데이트 ---
    // 특정 ID를 가진 데이터의 is_sent를 1(true)로 변경
    @Query("UPDATE location_reports SET is_sent = 1 WHERE id = :reportId")
    suspend fun markAsSent(reportId: Long)

    /**
     * Removes only rows flagged by markAsSent, so unsent reports stay queued until
     * deleteOldReports ages them out.
     */
    @Query("DELETE FROM location_reports WHERE is_sent = 1")
    suspend fun deleteSentReports(): Unit

    // --- 특정 시점 이전 데이터 삭제 (timestamp는 밀리초 단위) ---
    @Query("DELETE FROM location_reports WHERE timestamp < :cutoffTimestamp")
    suspend fun deleteOldReports(cutoffTimestamp: Long)

}
