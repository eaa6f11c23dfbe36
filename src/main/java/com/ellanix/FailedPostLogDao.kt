package com.ellanix

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

@Dao
interface FailedPostLogDao {
    /**
     * Stores a log entry that could not be sent; the returned value is the new row id.
     */
    @Insert
    suspend fun insertFailedPostLog(failedPostLog: FailedPostLogEntity): Long

    // 재전송 대기 중인 모든 실패 로그 조회
    @Query("SELECT * FROM failed_posts_logs")
    suspend fun getAllFailedPostsLogs(): List<FailedPostLogEntity>

    // 재전송 성공 시 해당 ID의 데이터 삭제
    @Query("DELETE FROM failed_posts_logs WHERE id = :id")
    suspend fun deleteFailedPostLogById(id: Long)
}
