package com.ellanix;

import androidx.annotation.NonNull;
import androidx.room.RoomDatabase;

import java.lang.Class;
import java.lang.SuppressWarnings;
import java.util.Collections;
import java.util.List;

/**
 * UserDao declares no methods, so this implementation only keeps the database it was created for.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class UserDao_Impl implements UserDao {
  private final RoomDatabase __db;

  public UserDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
  }

  // No type converters are used by this DAO.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
