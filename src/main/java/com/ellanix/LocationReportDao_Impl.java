/*
 * Implements LocationReportDao over location_reports through one RoomDatabase and four statements
 * built once in the constructor: an insert adapter plus shared UPDATE, delete-sent and
 * delete-by-age statements. A row's flag is whatever isSent held at insert. markAsSent sets the
 * flag to 1, after which getUnsentReports skips the row and deleteSentReports removes it.
 * deleteOldReports removes rows by timestamp whatever their flag. Each write wraps its statement
 * in beginTransaction, setTransactionSuccessful and endTransaction. The read maps each row into a
 * LocationReportEntity through its 13-argument constructor.
 */
package com.ellanix;

import android.database.Cursor;
import android.os.CancellationSignal;
import androidx.annotation.NonNull;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.lang.Class;
import java.lang.Exception;
import java.lang.Long;
import java.lang.Object;
import java.lang.Override;
import java.lang.String;
import java.lang.SuppressWarnings;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * LocationReportDao over the location_reports table. isSent is stored in is_sent as 0 or 1, and
 * timestamp in epoch milliseconds. Each suspend method runs on Room's query or transaction
 * executor.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class LocationReportDao_Impl implements LocationReportDao {
  // Shared by the adapter, all three statements and every method.
  private final RoomDatabase __db;

  // Holds the compiled INSERT OR REPLACE, prepared on first use and rebound for each report.
  private final EntityInsertionAdapter<LocationReportEntity> __insertionAdapterOfLocationReportEntity;

  // Shared UPDATE that sets is_sent to 1 for one id; markAsSent acquires and releases it.
  private final SharedSQLiteStatement __preparedStmtOfMarkAsSent;

  // Shared DELETE with no placeholders; it removes every row already flagged as sent.
  private final SharedSQLiteStatement __preparedStmtOfDeleteSentReports;

  // Shared DELETE whose single placeholder receives the cutoff in deleteOldReports.
  private final SharedSQLiteStatement __preparedStmtOfDeleteOldReports;

  public LocationReportDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfLocationReportEntity = new EntityInsertionAdapter<LocationReportEntity>(__db) {
      // OR REPLACE: a report carrying an id that is already stored overwrites that row. An id of 0
      // becomes NULL through nullif, so SQLite assigns the next AUTOINCREMENT key.
      @Override
      @NonNull
      protected String createQuery() {
        // Thirteen columns and thirteen placeholders. REPLACE deletes the conflicting row before
        // inserting, so no old value survives. A stored is_sent of 1 becomes 0 if the new report
        // carries false.
        return "INSERT OR REPLACE INTO `location_reports` (`id`,`workon_id`,`workon_seq`,`workon_field_code`,`workon_date`,`workon_time`,`hp_number`,`lat`,`lon`,`gps_status`,`gps_msg`,`is_sent`,`timestamp`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final LocationReportEntity entity) {
        // Binds in the INSERT's column order: id at 1, text fields at 2 to 11, the flag at 12 and
        // timestamp at 13. The text binds have no null branch.
        statement.bindLong(1, entity.getId());
        statement.bindString(2, entity.getWorkonId());
        statement.bindString(3, entity.getWorkonSeq());
        statement.bindString(4, entity.getWorkonFieldCode());
        statement.bindString(5, entity.getWorkonDate());
        statement.bindString(6, entity.getWorkonTime());
        statement.bindString(7, entity.getHpNumber());
        statement.bindString(8, entity.getLat());
        statement.bindString(9, entity.getLon());
        statement.bindString(10, entity.getGpsStatus());
        statement.bindString(11, entity.getGpsMsg());
        // The is_sent = 0 and is_sent = 1 filters in this class match only because this writes
        // exactly 0 or 1.
        final int _tmp = entity.isSent() ? 1 : 0;
        statement.bindLong(12, _tmp);
        statement.bindLong(13, entity.getTimestamp());
      }
    };
    // Once this runs for an id, that row no longer appears in getUnsentReports.
    this.__preparedStmtOfMarkAsSent = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "UPDATE location_reports SET is_sent = 1 WHERE id = ?";
        return _query;
      }
    };
    // Takes no argument: every row with is_sent = 1 is removed, whatever its age.
    this.__preparedStmtOfDeleteSentReports = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM location_reports WHERE is_sent = 1";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteOldReports = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM location_reports WHERE timestamp < ?";
        return _query;
      }
    };
  }

  // Returns the row id of the inserted or replacing row.
  @Override
  public Object insertLocationReport(final LocationReportEntity report,
      final Continuation<? super Long> $completion) {
    // true runs the insert as a write transaction; the row id becomes the suspend result.
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      @NonNull
      public Long call() throws Exception {
        __db.beginTransaction();
        try {
          // Example: a report with id 7 when row 7 exists replaces that row and returns 7; with id
          // 0, SQLite picks a fresh key and returns it.
          final Long _result = __insertionAdapterOfLocationReportEntity.insertAndReturnId(report);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // An id that is not stored updates no row and does not throw.
  @Override
  public Object markAsSent(final long reportId, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // Acquired before the try; the outer finally releases it whether or not the update throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfMarkAsSent.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, reportId);
        try {
          __db.beginTransaction();
          try {
            // The affected-row count is discarded, so marking an unknown id cannot be told apart
            // from success.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfMarkAsSent.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object deleteSentReports(final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // There is no bind step because this DELETE has no placeholder.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteSentReports.acquire();
        try {
          __db.beginTransaction();
          try {
            // All sent rows go in one statement inside one transaction; on a throw, none are
            // removed.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfDeleteSentReports.release(_stmt);
        }
      }
    }, $completion);
  }

  // Deletes every report older than the cutoff, sent or not. A row exactly at the cutoff stays.
  @Override
  public Object deleteOldReports(final long cutoffTimestamp,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteOldReports.acquire();
        int _argIndex = 1;
        // Example: with timestamps in epoch milliseconds, a cutoff of now minus 86,400,000 drops
        // every report more than one day old.
        _stmt.bindLong(_argIndex, cutoffTimestamp);
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfDeleteOldReports.release(_stmt);
        }
      }
    }, $completion);
  }

  // Unsent reports, oldest first.
  @Override
  public Object getUnsentReports(
      final Continuation<? super List<LocationReportEntity>> $completion) {
    // is_sent = 0 skips rows that markAsSent has flagged; rows with equal timestamps come back in
    // no guaranteed order.
    final String _sql = "SELECT * FROM location_reports WHERE is_sent = 0 ORDER BY timestamp ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Cancelling the calling coroutine can interrupt the query through this signal.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // false: a read outside any transaction.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<LocationReportEntity>>() {
      @Override
      @NonNull
      public List<LocationReportEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Indexes are resolved by name once, before the loop; a missing column throws rather
          // than leading to a read at a wrong index.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfWorkonId = CursorUtil.getColumnIndexOrThrow(_cursor, "workon_id");
          final int _cursorIndexOfWorkonSeq = CursorUtil.getColumnIndexOrThrow(_cursor, "workon_seq");
          final int _cursorIndexOfWorkonFieldCode = CursorUtil.getColumnIndexOrThrow(_cursor, "workon_field_code");
          final int _cursorIndexOfWorkonDate = CursorUtil.getColumnIndexOrThrow(_cursor, "workon_date");
          final int _cursorIndexOfWorkonTime = CursorUtil.getColumnIndexOrThrow(_cursor, "workon_time");
          final int _cursorIndexOfHpNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "hp_number");
          final int _cursorIndexOfLat = CursorUtil.getColumnIndexOrThrow(_cursor, "lat");
          final int _cursorIndexOfLon = CursorUtil.getColumnIndexOrThrow(_cursor, "lon");
          final int _cursorIndexOfGpsStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "gps_status");
          final int _cursorIndexOfGpsMsg = CursorUtil.getColumnIndexOrThrow(_cursor, "gps_msg");
          final int _cursorIndexOfIsSent = CursorUtil.getColumnIndexOrThrow(_cursor, "is_sent");
          final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
          // Presized to the row count; with no unsent rows, the result is an empty list.
          final List<LocationReportEntity> _result = new ArrayList<LocationReportEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final LocationReportEntity _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpWorkonId;
            _tmpWorkonId = _cursor.getString(_cursorIndexOfWorkonId);
            final String _tmpWorkonSeq;
            _tmpWorkonSeq = _cursor.getString(_cursorIndexOfWorkonSeq);
            final String _tmpWorkonFieldCode;
            _tmpWorkonFieldCode = _cursor.getString(_cursorIndexOfWorkonFieldCode);
            final String _tmpWorkonDate;
            _tmpWorkonDate = _cursor.getString(_cursorIndexOfWorkonDate);
            final String _tmpWorkonTime;
            _tmpWorkonTime = _cursor.getString(_cursorIndexOfWorkonTime);
            final String _tmpHpNumber;
            _tmpHpNumber = _cursor.getString(_cursorIndexOfHpNumber);
            final String _tmpLat;
            _tmpLat = _cursor.getString(_cursorIndexOfLat);
            final String _tmpLon;
            _tmpLon = _cursor.getString(_cursorIndexOfLon);
            final String _tmpGpsStatus;
            _tmpGpsStatus = _cursor.getString(_cursorIndexOfGpsStatus);
            final String _tmpGpsMsg;
            _tmpGpsMsg = _cursor.getString(_cursorIndexOfGpsMsg);
            final boolean _tmpIsSent;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsSent);
            // Any nonzero value reads as true, though this class writes only 0 or 1.
            _tmpIsSent = _tmp != 0;
            final long _tmpTimestamp;
            _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
            // Argument order must follow LocationReportEntity's constructor, which matches the
            // INSERT's column order.
            _item = new LocationReportEntity(_tmpId,_tmpWorkonId,_tmpWorkonSeq,_tmpWorkonFieldCode,_tmpWorkonDate,_tmpWorkonTime,_tmpHpNumber,_tmpLat,_tmpLon,_tmpGpsStatus,_tmpGpsMsg,_tmpIsSent,_tmpTimestamp);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor and the pooled query are freed even if a column read throws.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // No type converters are used by this DAO.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
