package com.ellanix

import androidx.room.Dao

/**
 * DAO for the users table. It declares no queries yet; AppDatabase exposes it through userDao().
 */
@Dao
interface UserDao
