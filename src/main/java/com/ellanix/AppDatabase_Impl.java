/*
 * Defines the on-device SQLite schema of four tables (users, failed_posts, failed_posts_logs,
 * location_reports) and connects it to Room's create, migrate, open and validate cycle. Room calls
 * createOpenHelper, and the RoomOpenHelper built there creates the tables on a new file, drops
 * them on a destructive migration, and checks the tables on disk against expected TableInfo
 * objects. The same four table names also feed the InvalidationTracker, the bulk wipe in
 * clearAllTables and the DAO type-converter map, so adding or renaming a table means editing all
 * of these places together. The four DAO getters each build one implementation on first use and
 * share it across threads.
 */
package com.ellanix;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  // This field and the three below are volatile so that a thread reading one outside its getter's
  // synchronized block sees a fully constructed DAO. Each stays null until its getter is first
  // called.
  private volatile UserDao _userDao;

  private volatile FailedPostDao _failedPostDao;

  private volatile FailedPostLogDao _failedPostLogDao;

  private volatile LocationReportDao _locationReportDao;

  // Room calls this while building the database. The returned helper owns the file and drives the
  // Delegate below through creation, upgrade and open. The file name, context and helper factory
  // all come from config.
  @Override
  @NonNull
  protected SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration config) {
    // Version 2 is the schema version that RoomOpenHelper compares with the file's stored version
    // to choose between creation, a migration path or a destructive rebuild. The first hash after
    // the delegate must equal the one createAllTables writes into room_master_table, or Room
    // refuses to open an existing file whose identity it cannot verify. The second string is a
    // legacy hash that Room also accepts.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
        // Runs on a new file and again after dropAllTables, and IF NOT EXISTS makes a repeated
        // call harmless. Each NOT NULL here must agree with the notNull flag in onValidateSchema.
        // For example, users.hp_number is nullable here but NOT NULL in the other three tables.
        db.execSQL("CREATE TABLE IF NOT EXISTS `users` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `workon_id` TEXT NOT NULL, `workon_field_code` TEXT NOT NULL, `workon_seq` TEXT NOT NULL, `workon_ym` TEXT NOT NULL, `key1` TEXT NOT NULL, `key2` TEXT NOT NULL, `key3` TEXT NOT NULL, `key4` TEXT NOT NULL, `key5` TEXT NOT NULL, `sawon_name` TEXT NOT NULL, `sawon_type` TEXT NOT NULL, `stop_date` TEXT, `start_date` TEXT, `foreign_kubun` TEXT NOT NULL, `country_code` TEXT, `sex_kubun` TEXT NOT NULL, `tel_number` TEXT, `hp_number` TEXT, `jumin_id` TEXT NOT NULL, `jumin_post` TEXT, `jumin_address` TEXT, `jikgub` TEXT, `remark` TEXT, `uuid` TEXT, `is_agree` INTEGER, `equipment_spec` TEXT, `create_user` TEXT NOT NULL, `create_date` TEXT NOT NULL, `update_user` TEXT NOT NULL, `update_date` TEXT NOT NULL)");
        // Non-unique index on users.workon_id. Validation expects exactly this name and ascending
        // order, so renaming the index here without also renaming it in onValidateSchema makes
        // validation fail.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_users_workon_id` ON `users` (`workon_id`)");
        // Every column except id is NOT NULL, so each insert must supply every field.
        // AUTOINCREMENT keeps SQLite from reusing the id of a deleted row.
        db.execSQL("CREATE TABLE IF NOT EXISTS `failed_posts` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `workon_id` TEXT NOT NULL, `workon_seq` TEXT NOT NULL, `workon_field_code` TEXT NOT NULL, `workon_date` TEXT NOT NULL, `workon_time` TEXT NOT NULL, `workon_sn` TEXT NOT NULL, `workon_type` TEXT NOT NULL, `is_realtime` TEXT NOT NULL, `is_photo` TEXT NOT NULL, `is_phone` TEXT NOT NULL, `bc_major` TEXT NOT NULL, `bc_minor` TEXT NOT NULL, `hp_number` TEXT NOT NULL, `lat` TEXT NOT NULL, `lon` TEXT NOT NULL, `gps_status` TEXT NOT NULL, `gps_msg` TEXT NOT NULL, `upload_photo_uri` TEXT NOT NULL, `timestamp` INTEGER NOT NULL)");
        // Shares most columns with failed_posts but replaces gps_status and gps_msg with
        // result_type and message.
        db.execSQL("CREATE TABLE IF NOT EXISTS `failed_posts_logs` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `workon_id` TEXT NOT NULL, `workon_seq` TEXT NOT NULL, `workon_field_code` TEXT NOT NULL, `workon_date` TEXT NOT NULL, `workon_time` TEXT NOT NULL, `workon_sn` TEXT NOT NULL, `workon_type` TEXT NOT NULL, `is_realtime` TEXT NOT NULL, `is_photo` TEXT NOT NULL, `is_phone` TEXT NOT NULL, `bc_major` TEXT NOT NULL, `bc_minor` TEXT NOT NULL, `hp_number` TEXT NOT NULL, `lat` TEXT NOT NULL, `lon` TEXT NOT NULL, `result_type` TEXT NOT NULL, `message` TEXT NOT NULL, `upload_photo_uri` TEXT NOT NULL, `timestamp` INTEGER NOT NULL)");
        // Apart from id, only is_sent and timestamp are INTEGER. lat and lon are stored as TEXT
        // like the rest.
        db.execSQL("CREATE TABLE IF NOT EXISTS `location_reports` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `workon_id` TEXT NOT NULL, `workon_seq` TEXT NOT NULL, `workon_field_code` TEXT NOT NULL, `workon_date` TEXT NOT NULL, `workon_time` TEXT NOT NULL, `hp_number` TEXT NOT NULL, `lat` TEXT NOT NULL, `lon` TEXT NOT NULL, `gps_status` TEXT NOT NULL, `gps_msg` TEXT NOT NULL, `is_sent` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL)");
        // Holds the identity hash that Room checks when it opens the file. This table is not in
        // the InvalidationTracker list and dropAllTables does not drop it.
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE on a fixed primary key keeps a single row, so running creation again
        // overwrites the stored hash instead of adding a second row.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '5a4bc5b732839dae04fcc67a57888330')");
      }

      // Room calls this when it falls back to a destructive migration. The four entity tables and
      // all their rows are dropped, callbacks are told, and Room then rebuilds the schema through
      // createAllTables.
      @Override
      public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS `users`");
        db.execSQL("DROP TABLE IF EXISTS `failed_posts`");
        db.execSQL("DROP TABLE IF EXISTS `failed_posts_logs`");
        db.execSQL("DROP TABLE IF EXISTS `location_reports`");
        // mCallbacks is null when no RoomDatabase.Callback was registered, hence the check.
        // Reading it once into a local keeps the loop on a single list.
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onDestructiveMigration(db);
          }
        }
      }

      // Runs after createAllTables when the file is first created, so registered callbacks can act
      // on the empty schema.
      @Override
      public void onCreate(@NonNull final SupportSQLiteDatabase db) {
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(@NonNull final SupportSQLiteDatabase db) {
        // mDatabase must be set before the tracker is initialised, because the tracker sets up its
        // change-tracking state on this connection. Callbacks run last so they receive a fully
        // usable database.
        mDatabase = db;
        internalInitInvalidationTracker(db);
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onOpen(db);
          }
        }
      }

      @Override
      public void onPreMigrate(@NonNull final SupportSQLiteDatabase db) {
        // Removes the triggers Room keeps for FTS tables before any Migration runs, so migration
        // SQL does not fire them. None of the four tables here is created as an FTS table.
        DBUtil.dropFtsSyncTriggers(db);
      }

      // Left empty: there are no FTS tables or views here whose state would need rebuilding after
      // migrations.
      @Override
      public void onPostMigrate(@NonNull final SupportSQLiteDatabase db) {
      }

      // Room calls this to confirm that the tables on disk match the entities, notably after
      // migrations. For each table it builds the expected TableInfo, reads the actual one from the
      // file and compares them, returning a failure at the first mismatch, which makes Room abort
      // opening the database.
      @Override
      @NonNull
      public RoomOpenHelper.ValidationResult onValidateSchema(
          @NonNull final SupportSQLiteDatabase db) {
        // The capacity of 31 matches the number of users columns. Each Column gives the name,
        // declared type, NOT NULL flag, primary-key position (1 for id, 0 otherwise), no default
        // and its entity origin. For example, stop_date is false and 0 because the CREATE
        // statement leaves it nullable and outside the key.
        final HashMap<String, TableInfo.Column> _columnsUsers = new HashMap<String, TableInfo.Column>(31);
        _columnsUsers.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUsers.put("workon_id", new TableInfo.Column("workon_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUsers.put("workon_field_code", new TableInfo.Column("workon_field_code", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUsers.put("workon_seq", new TableInfo.Column("workon_seq", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUsers.put("workon_ym", new TableInfo.Column("workon_ym", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUsers.put("key1", new TableInfo.Column("key1", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUsers.put("key2", new TableInfo.Column("key2", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUsers.put("key3", new TableInfo.Column("key3", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUsers.put("key4", new TableInfo.Column("key4", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUsers.put("key5", new TableInfo.Column("key5", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUsers.put("sawon_name", new TableInfo.Column("sawon_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUsers.put("sawon_type", new TableInfo.Column("sawon_type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUsers.put("stop_date", new TableInfo.Column("stop_date", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUsers.put("start_date", new TableInfo.Column("start_date", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUsers.put("foreign_kubun", new TableInfo.Column("foreign_kubun", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUsers.put("country_code", new TableInfo.Column("country_code", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUsers.put("sex_kubun", new TableInfo.Column("sex_kubun", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUsers.put("tel_number", new TableInfo.Column("tel_number", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUsers.put("hp_number", new TableInfo.Column("hp_number", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUsers.put("jumin_id", new TableInfo.Column("jumin_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUsers.put("jumin_post", new TableInfo.Column("jumin_post", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUsers.put("jumin_address", new TableInfo.Column("jumin_address", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUsers.put("jikgub", new TableInfo.Column("jikgub", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUsers.put("remark", new TableInfo.Column("remark", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUsers.put("uuid", new TableInfo.Column("uuid", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUsers.put("is_agree", new TableInfo.Column("is_agree", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUsers.put("equipment_spec", new TableInfo.Column("equipment_spec", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUsers.put("create_user", new TableInfo.Column("create_user", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUsers.put("create_date", new TableInfo.Column("create_date", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUsers.put("update_user", new TableInfo.Column("update_user", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUsers.put("update_date", new TableInfo.Column("update_date", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // users declares no foreign keys, so an empty set is expected, and a foreign key present
        // on disk would fail the comparison.
        final HashSet<TableInfo.ForeignKey> _foreignKeysUsers = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUsers = new HashSet<TableInfo.Index>(1);
        // Must mirror the CREATE INDEX above: same name, not unique, the single column workon_id
        // in ascending order.
        _indicesUsers.add(new TableInfo.Index("index_users_workon_id", false, Arrays.asList("workon_id"), Arrays.asList("ASC")));
        final TableInfo _infoUsers = new TableInfo("users", _columnsUsers, _foreignKeysUsers, _indicesUsers);
        // Reads the columns, foreign keys and indices of the table as it exists in the file right
        // now.
        final TableInfo _existingUsers = TableInfo.read(db, "users");
        // On a mismatch the checks stop here and later tables are not examined. The message names
        // the table and entity class and prints both definitions. For example, a file whose users
        // table lacks equipment_spec lists that column under Expected only.
        if (!_infoUsers.equals(_existingUsers)) {
          return new RoomOpenHelper.ValidationResult(false, "users(com.ellanix.UserEntity).\n"
                  + " Expected:\n" + _infoUsers + "\n"
                  + " Found:\n" + _existingUsers);
        }
        // Same check for failed_posts, with 20 columns, no foreign keys and no indices. An index
        // added on disk without being declared here would therefore fail validation.
        final HashMap<String, TableInfo.Column> _columnsFailedPosts = new HashMap<String, TableInfo.Column>(20);
        _columnsFailedPosts.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFailedPosts.put("workon_id", new TableInfo.Column("workon_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFailedPosts.put("workon_seq", new TableInfo.Column("workon_seq", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFailedPosts.put("workon_field_code", new TableInfo.Column("workon_field_code", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFailedPosts.put("workon_date", new TableInfo.Column("workon_date", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFailedPosts.put("workon_time", new TableInfo.Column("workon_time", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFailedPosts.put("workon_sn", new TableInfo.Column("workon_sn", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFailedPosts.put("workon_type", new TableInfo.Column("workon_type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFailedPosts.put("is_realtime", new TableInfo.Column("is_realtime", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFailedPosts.put("is_photo", new TableInfo.Column("is_photo", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFailedPosts.put("is_phone", new TableInfo.Column("is_phone", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFailedPosts.put("bc_major", new TableInfo.Column("bc_major", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFailedPosts.put("bc_minor", new TableInfo.Column("bc_minor", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFailedPosts.put("hp_number", new TableInfo.Column("hp_number", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFailedPosts.put("lat", new TableInfo.Column("lat", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFailedPosts.put("lon", new TableInfo.Column("lon", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFailedPosts.put("gps_status", new TableInfo.Column("gps_status", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFailedPosts.put("gps_msg", new TableInfo.Column("gps_msg", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFailedPosts.put("upload_photo_uri", new TableInfo.Column("upload_photo_uri", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFailedPosts.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFailedPosts = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFailedPosts = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFailedPosts = new TableInfo("failed_posts", _columnsFailedPosts, _foreignKeysFailedPosts, _indicesFailedPosts);
        final TableInfo _existingFailedPosts = TableInfo.read(db, "failed_posts");
        if (!_infoFailedPosts.equals(_existingFailedPosts)) {
          return new RoomOpenHelper.ValidationResult(false, "failed_posts(com.ellanix.FailedPostEntity).\n"
                  + " Expected:\n" + _infoFailedPosts + "\n"
                  + " Found:\n" + _existingFailedPosts);
        }
        // failed_posts_logs is validated the same way. Its expected columns differ from
        // failed_posts only in result_type and message.
        final HashMap<String, TableInfo.Column> _columnsFailedPostsLogs = new HashMap<String, TableInfo.Column>(20);
        _columnsFailedPostsLogs.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFailedPostsLogs.put("workon_id", new TableInfo.Column("workon_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFailedPostsLogs.put("workon_seq", new TableInfo.Column("workon_seq", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFailedPostsLogs.put("workon_field_code", new TableInfo.Column("workon_field_code", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFailedPostsLogs.put("workon_date", new TableInfo.Column("workon_date", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFailedPostsLogs.put("workon_time", new TableInfo.Column("workon_time", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFailedPostsLogs.put("workon_sn", new TableInfo.Column("workon_sn", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFailedPostsLogs.put("workon_type", new TableInfo.Column("workon_type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFailedPostsLogs.put("is_realtime", new TableInfo.Column("is_realtime", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFailedPostsLogs.put("is_photo", new TableInfo.Column("is_photo", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFailedPostsLogs.put("is_phone", new TableInfo.Column("is_phone", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFailedPostsLogs.put("bc_major", new TableInfo.Column("bc_major", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFailedPostsLogs.put("bc_minor", new TableInfo.Column("bc_minor", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFailedPostsLogs.put("hp_number", new TableInfo.Column("hp_number", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFailedPostsLogs.put("lat", new TableInfo.Column("lat", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFailedPostsLogs.put("lon", new TableInfo.Column("lon", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFailedPostsLogs.put("result_type", new TableInfo.Column("result_type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFailedPostsLogs.put("message", new TableInfo.Column("message", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFailedPostsLogs.put("upload_photo_uri", new TableInfo.Column("upload_photo_uri", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFailedPostsLogs.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFailedPostsLogs = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFailedPostsLogs = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFailedPostsLogs = new TableInfo("failed_posts_logs", _columnsFailedPostsLogs, _foreignKeysFailedPostsLogs, _indicesFailedPostsLogs);
        final TableInfo _existingFailedPostsLogs = TableInfo.read(db, "failed_posts_logs");
        if (!_infoFailedPostsLogs.equals(_existingFailedPostsLogs)) {
          return new RoomOpenHelper.ValidationResult(false, "failed_posts_logs(com.ellanix.FailedPostLogEntity).\n"
                  + " Expected:\n" + _infoFailedPostsLogs + "\n"
                  + " Found:\n" + _existingFailedPostsLogs);
        }
        // location_reports expects 13 columns. Besides id, only is_sent and timestamp are declared
        // INTEGER, which must match the CREATE statement.
        final HashMap<String, TableInfo.Column> _columnsLocationReports = new HashMap<String, TableInfo.Column>(13);
        _columnsLocationReports.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocationReports.put("workon_id", new TableInfo.Column("workon_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocationReports.put("workon_seq", new TableInfo.Column("workon_seq", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocationReports.put("workon_field_code", new TableInfo.Column("workon_field_code", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocationReports.put("workon_date", new TableInfo.Column("workon_date", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocationReports.put("workon_time", new TableInfo.Column("workon_time", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocationReports.put("hp_number", new TableInfo.Column("hp_number", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocationReports.put("lat", new TableInfo.Column("lat", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocationReports.put("lon", new TableInfo.Column("lon", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocationReports.put("gps_status", new TableInfo.Column("gps_status", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocationReports.put("gps_msg", new TableInfo.Column("gps_msg", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocationReports.put("is_sent", new TableInfo.Column("is_sent", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocationReports.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLocationReports = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLocationReports = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoLocationReports = new TableInfo("location_reports", _columnsLocationReports, _foreignKeysLocationReports, _indicesLocationReports);
        final TableInfo _existingLocationReports = TableInfo.read(db, "location_reports");
        if (!_infoLocationReports.equals(_existingLocationReports)) {
          return new RoomOpenHelper.ValidationResult(false, "location_reports(com.ellanix.LocationReportEntity).\n"
                  + " Expected:\n" + _infoLocationReports + "\n"
                  + " Found:\n" + _existingLocationReports);
        }
        // Reached only when all four tables match, and the null message marks success.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "5a4bc5b732839dae04fcc67a57888330", "193e39dcdb11e239ebcde9d2f371cc33");
    // The RoomOpenHelper becomes the helper's callback, so every create, upgrade and open of the
    // file passes through the Delegate above. A null config.name is passed through unchanged,
    // which SQLite open helpers treat as an in-memory database.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    // The factory comes from the configuration, so whichever factory the builder set creates the
    // real helper. The file is not opened until a database is first requested.
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    // Both maps are empty because no FTS shadow tables and no views map onto base tables in this
    // schema.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // The tracker watches exactly these four tables, and observers registered for any other table
    // name are rejected. A table added to createAllTables must also be added here or changes to it
    // go unnoticed.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "users","failed_posts","failed_posts_logs","location_reports");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread unless the builder allowed main-thread queries,
    // because the deletes and VACUUM can take a long time.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Going through RoomDatabase's own begin and end lets the InvalidationTracker see the
      // change. All four DELETEs share this transaction, so if any throws,
      // setTransactionSuccessful is skipped and every table keeps its rows.
      super.beginTransaction();
      // With no foreign keys between the tables, the order of these deletes does not matter.
      _db.execSQL("DELETE FROM `users`");
      _db.execSQL("DELETE FROM `failed_posts`");
      _db.execSQL("DELETE FROM `failed_posts_logs`");
      _db.execSQL("DELETE FROM `location_reports`");
      super.setTransactionSuccessful();
    } finally {
      // Sits in finally so the transaction is closed even when a DELETE throws, which rolls it
      // back. The checkpoint and VACUUM below still run in that case.
      super.endTransaction();
      // A full WAL checkpoint copies pending pages into the main file before VACUUM rebuilds it.
      // The cursor is closed at once because only the side effect is wanted.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite cannot VACUUM inside a transaction, so when the caller still holds an outer
      // transaction the file is left at its current size.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  // Room checks these lists against the converters supplied to the builder. Each DAO
  // implementation reports the converter classes it needs, keyed by its DAO interface.
  @Override
  @NonNull
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(UserDao.class, UserDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(FailedPostDao.class, FailedPostDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(FailedPostLogDao.class, FailedPostLogDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(LocationReportDao.class, LocationReportDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // No auto-migration specs are needed, so Room receives an empty set.
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  @NonNull
  public List<Migration> getAutoMigrations(
      @NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    // Returns an empty list, so moving from an older schema version relies on Migration objects
    // given to the builder or on destructive fallback.
    final List<Migration> _autoMigrations = new ArrayList<Migration>();
    return _autoMigrations;
  }

  @Override
  public UserDao userDao() {
    // Double-checked locking: this unlocked read serves every call after the first without taking
    // a lock.
    if (_userDao != null) {
      return _userDao;
    } else {
      synchronized(this) {
        // The second null check stops two threads that both saw null from each building an
        // instance. All four getters lock on this, so first calls to different DAOs can briefly
        // wait on each other.
        if(_userDao == null) {
          _userDao = new UserDao_Impl(this);
        }
        return _userDao;
      }
    }
  }

  @Override
  public FailedPostDao failedPostDao() {
    // Same pattern as userDao: one FailedPostDao_Impl is bound to this database and reused while
    // the database object lives.
    if (_failedPostDao != null) {
      return _failedPostDao;
    } else {
      synchronized(this) {
        if(_failedPostDao == null) {
          _failedPostDao = new FailedPostDao_Impl(this);
        }
        return _failedPostDao;
      }
    }
  }

  @Override
  public FailedPostLogDao failedPostLogDao() {
    // Same lazy, locked creation as the getters above, for the failed_posts_logs DAO.
    if (_failedPostLogDao != null) {
      return _failedPostLogDao;
    } else {
      synchronized(this) {
        if(_failedPostLogDao == null) {
          _failedPostLogDao = new FailedPostLogDao_Impl(this);
        }
        return _failedPostLogDao;
      }
    }
  }

  @Override
  public LocationReportDao locationReportDao() {
    // Same lazy, locked creation, so concurrent first calls still receive one shared
    // LocationReportDao_Impl.
    if (_locationReportDao != null) {
      return _locationReportDao;
    } else {
      synchronized(this) {
        if(_locationReportDao == null) {
          _locationReportDao = new LocationReportDao_Impl(this);
        }
        return _locationReportDao;
      }
    }
  }
}
