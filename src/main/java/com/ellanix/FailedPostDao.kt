package com.ellanix

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

@Dao
interface FailedPostDao {
    /**
     * Stores a check-in that could not be sent; the returned value is the new row id.
     */
    @Insert
    suspend fun insertFailedPost(failedPost: FailedPostEntity): Long

    // 재전송 대기 중인 모든 실패 전송 조회
    @Query("SELECT * FROM failed_posts")
    suspend fun getAllFailedPosts(): List<FailedPostEntity>

    // 재전송 성공 시 해당 ID의 데이터 삭제
    @Query("DELETE FROM failed_posts WHERE id = :id")
    suspend fun deleteFailedPostById(id: Long)
}
