/*
 * Implements FailedPostLogDao against failed_posts_logs. One RoomDatabase, an insertion adapter
 * and a shared DELETE are built once in the constructor and reused by every call. Inserts and
 * deletes run inside an explicit transaction opened with beginTransaction and closed in a finally,
 * so a throw leaves the table unchanged. The read walks a cursor and turns each row into a
 * FailedPostLogEntity. Columns match failed_posts except that result_type and message take the
 * place of gps_status and gps_msg. Entity changes must therefore reach the INSERT list, the bind
 * indexes and the read together.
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
 * FailedPostLogDao over the failed_posts_logs table, which holds failed log entries waiting to be
 * resent. Each suspend method runs its statement on Room's query or transaction executor.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class FailedPostLogDao_Impl implements FailedPostLogDao {
  // The database every statement compiles against and every transaction opens on.
  private final RoomDatabase __db;

  // Prepares the INSERT lazily on first use, then rebinds it for each log entity passed to
  // insertFailedPostLog.
  private final EntityInsertionAdapter<FailedPostLogEntity> __insertionAdapterOfFailedPostLogEntity;

  // One compiled DELETE handed out by acquire and taken back by release; deleteFailedPostLogById
  // pairs the two through its outer finally.
  private final SharedSQLiteStatement __preparedStmtOfDeleteFailedPostLogById;

  public FailedPostLogDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfFailedPostLogEntity = new EntityInsertionAdapter<FailedPostLogEntity>(__db) {
      // nullif(?, 0) turns an id of 0 into NULL, so SQLite assigns the next AUTOINCREMENT key.
      // Column order matches the bind indexes below.
      @Override
      @NonNull
      protected String createQuery() {
        // INSERT OR ABORT: a row whose non-zero id is already stored raises a constraint error,
        // and insertFailedPostLog's transaction rolls back and rethrows. The twenty names here
        // must match the twenty placeholders and the indexes used in bind.
        return "INSERT OR ABORT INTO `failed_posts_logs` (`id`,`workon_id`,`workon_seq`,`workon_field_code`,`workon_date`,`workon_time`,`workon_sn`,`workon_type`,`is_realtime`,`is_photo`,`is_phone`,`bc_major`,`bc_minor`,`hp_number`,`lat`,`lon`,`result_type`,`message`,`upload_photo_uri`,`timestamp`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Binds placeholders 1 to 20 in column order. Each text value uses bindString with no null
      // handling, so each text field of the entity must be set.
      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final FailedPostLogEntity entity) {
        statement.bindLong(1, entity.getId());
        statement.bindString(2, entity.getWorkonId());
        statement.bindString(3, entity.getWorkonSeq());
        statement.bindString(4, entity.getWorkonFieldCode());
        statement.bindString(5, entity.getWorkonDate());
        statement.bindString(6, entity.getWorkonTime());
        statement.bindString(7, entity.getWorkonSn());
        statement.bindString(8, entity.getWorkonType());
        // The three flag values are strings and are kept as text in the table.
        statement.bindString(9, entity.isRealtime());
        statement.bindString(10, entity.isPhoto());
        statement.bindString(11, entity.isPhone());
        statement.bindString(12, entity.getBcMajor());
        statement.bindString(13, entity.getBcMinor());
        statement.bindString(14, entity.getHpNumber());
        statement.bindString(15, entity.getLat());
        statement.bindString(16, entity.getLon());
        // result_type and message sit at indexes 17 and 18, the slots that gps_status and gps_msg
        // use in failed_posts.
        statement.bindString(17, entity.getResultType());
        statement.bindString(18, entity.getMessage());
        statement.bindString(19, entity.getUploadPhotoUri());
        // Kept as an integer column and read back with getLong.
        statement.bindLong(20, entity.getTimestamp());
      }
    };
    // A single placeholder, bound to the row id in deleteFailedPostLogById.
    this.__preparedStmtOfDeleteFailedPostLogById = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM failed_posts_logs WHERE id = ?";
        return _query;
      }
    };
  }

  // Returns the new row id. The insert runs in its own transaction.
  @Override
  public Object insertFailedPostLog(final FailedPostLogEntity failedPostLog,
      final Continuation<? super Long> $completion) {
    // The true flag marks this Callable as a write transaction; the returned Long is the
    // coroutine's result.
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      @NonNull
      public Long call() throws Exception {
        // A throw from insertAndReturnId skips setTransactionSuccessful, so endTransaction
        // discards the insert.
        __db.beginTransaction();
        try {
          // Executes the bound INSERT and returns the new row id. Example: an entity with id 0
          // goes in as NULL, and on a table that never held a row SQLite assigns and returns 1.
          final Long _result = __insertionAdapterOfFailedPostLogEntity.insertAndReturnId(failedPostLog);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Deleting an id that is not stored changes nothing and does not throw.
  @Override
  public Object deleteFailedPostLogById(final long id, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // Taken before the try so that release in the outer finally always runs once the statement
        // is held.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteFailedPostLogById.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, id);
        try {
          __db.beginTransaction();
          try {
            // The row count that this returns is dropped, so an unknown id and a real delete look
            // the same to the caller.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfDeleteFailedPostLogById.release(_stmt);
        }
      }
    }, $completion);
  }

  // Reads every row. There is no ORDER BY, so rows come back in SQLite's storage order.
  @Override
  public Object getAllFailedPostsLogs(final Continuation<? super List<FailedPostLogEntity>> $completion) {
    final String _sql = "SELECT * FROM failed_posts_logs";
    // Zero bind arguments; the pooled query is released in the finally below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Cancelling the calling coroutine can abort the query through this signal.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // false: the read runs without a surrounding transaction.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<FailedPostLogEntity>>() {
      @Override
      @NonNull
      public List<FailedPostLogEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Names are resolved to positions once, before iterating. A missing column makes
          // getColumnIndexOrThrow throw rather than read a wrong slot.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfWorkonId = CursorUtil.getColumnIndexOrThrow(_cursor, "workon_id");
          final int _cursorIndexOfWorkonSeq = CursorUtil.getColumnIndexOrThrow(_cursor, "workon_seq");
          final int _cursorIndexOfWorkonFieldCode = CursorUtil.getColumnIndexOrThrow(_cursor, "workon_field_code");
          final int _cursorIndexOfWorkonDate = CursorUtil.getColumnIndexOrThrow(_cursor, "workon_date");
          final int _cursorIndexOfWorkonTime = CursorUtil.getColumnIndexOrThrow(_cursor, "workon_time");
          final int _cursorIndexOfWorkonSn = CursorUtil.getColumnIndexOrThrow(_cursor, "workon_sn");
          final int _cursorIndexOfWorkonType = CursorUtil.getColumnIndexOrThrow(_cursor, "workon_type");
          final int _cursorIndexOfIsRealtime = CursorUtil.getColumnIndexOrThrow(_cursor, "is_realtime");
          final int _cursorIndexOfIsPhoto = CursorUtil.getColumnIndexOrThrow(_cursor, "is_photo");
          final int _cursorIndexOfIsPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "is_phone");
          final int _cursorIndexOfBcMajor = CursorUtil.getColumnIndexOrThrow(_cursor, "bc_major");
          final int _cursorIndexOfBcMinor = CursorUtil.getColumnIndexOrThrow(_cursor, "bc_minor");
          final int _cursorIndexOfHpNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "hp_number");
          final int _cursorIndexOfLat = CursorUtil.getColumnIndexOrThrow(_cursor, "lat");
          final int _cursorIndexOfLon = CursorUtil.getColumnIndexOrThrow(_cursor, "lon");
          final int _cursorIndexOfResultType = CursorUtil.getColumnIndexOrThrow(_cursor, "result_type");
          final int _cursorIndexOfMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "message");
          final int _cursorIndexOfUploadPhotoUri = CursorUtil.getColumnIndexOrThrow(_cursor, "upload_photo_uri");
          final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
          // Presized to the row count; with no rows the result is an empty list.
          final List<FailedPostLogEntity> _result = new ArrayList<FailedPostLogEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final FailedPostLogEntity _item;
            final long _tmpId;
            // id and timestamp use getLong, and every other column getString.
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
            final String _tmpWorkonSn;
            _tmpWorkonSn = _cursor.getString(_cursorIndexOfWorkonSn);
            final String _tmpWorkonType;
            _tmpWorkonType = _cursor.getString(_cursorIndexOfWorkonType);
            final String _tmpIsRealtime;
            _tmpIsRealtime = _cursor.getString(_cursorIndexOfIsRealtime);
            final String _tmpIsPhoto;
            _tmpIsPhoto = _cursor.getString(_cursorIndexOfIsPhoto);
            final String _tmpIsPhone;
            _tmpIsPhone = _cursor.getString(_cursorIndexOfIsPhone);
            final String _tmpBcMajor;
            _tmpBcMajor = _cursor.getString(_cursorIndexOfBcMajor);
            final String _tmpBcMinor;
            _tmpBcMinor = _cursor.getString(_cursorIndexOfBcMinor);
            final String _tmpHpNumber;
            _tmpHpNumber = _cursor.getString(_cursorIndexOfHpNumber);
            final String _tmpLat;
            _tmpLat = _cursor.getString(_cursorIndexOfLat);
            final String _tmpLon;
            _tmpLon = _cursor.getString(_cursorIndexOfLon);
            final String _tmpResultType;
            _tmpResultType = _cursor.getString(_cursorIndexOfResultType);
            final String _tmpMessage;
            _tmpMessage = _cursor.getString(_cursorIndexOfMessage);
            final String _tmpUploadPhotoUri;
            _tmpUploadPhotoUri = _cursor.getString(_cursorIndexOfUploadPhotoUri);
            final long _tmpTimestamp;
            _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
            // Twenty arguments in FailedPostLogEntity's constructor order, the same order as the
            // INSERT's column list; changing one means changing the other.
            _item = new FailedPostLogEntity(_tmpId,_tmpWorkonId,_tmpWorkonSeq,_tmpWorkonFieldCode,_tmpWorkonDate,_tmpWorkonTime,_tmpWorkonSn,_tmpWorkonType,_tmpIsRealtime,_tmpIsPhoto,_tmpIsPhone,_tmpBcMajor,_tmpBcMinor,_tmpHpNumber,_tmpLat,_tmpLon,_tmpResultType,_tmpMessage,_tmpUploadPhotoUri,_tmpTimestamp);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Both the cursor and the pooled query are freed even if a column read throws partway
          // through.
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
