package com.ellanix

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Row of the users table. Only the key and workon_id are mapped here; the table's other columns
 * are created by AppDatabase_Impl, and nothing in the app reads this entity.
 */
@Entity(tableName = "users")
data class UserEntity(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    val workon_id: String
)
