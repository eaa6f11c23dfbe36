/*
 * Declares a Room database over four entity tables with their DAO accessors, and hands out one
 * shared instance, built lazily on the first getDatabase call from the application context.
 */
package com.ellanix

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(
    entities = [FailedPostEntity::class, FailedPostLogEntity::class, LocationReportEntity::class, UserEntity::class],
    version = 1, // 데이터베이스 버전. 스키마가 바뀔 때 이 숫자를 올려야 합니다.
    exportSchema = false
)
abstract class AppDatabase : RoomDatabase() {
    abstract fun locationReportDao(): LocationReportDao
    abstract fun failedPostDao(): FailedPostDao
    abstract fun failedPostLogDao(): FailedPostLogDao

    abstract fun userDao(): UserDao // UserDao를 제공하기 위한 추상 함수를 추가합니다.

    companion object {
        @Volatile
        private var INSTANCE: AppDatabase? = null

        fun getDatabase(context: Context): AppDatabase {
            return INSTANCE ?: synchronized(this) {
                // The second null check inside the lock stops two threads that both saw null from
                // building two databases. The destructive fallback wipes all stored rows whenever
                // the version changes without a matching migration.
                val instance = INSTANCE ?: Room.databaseBuilder(
                    context.applicationContext,
                    AppDatabase::class.java,
                    "ellanix_db" // 데이터베이스 파일 이름
                )
                    .fallbackToDestructiveMigration()
                    .build()
                INSTANCE = instance
                instance
            }
        }
    }
}
