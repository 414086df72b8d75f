/*
 * Room's concrete database for the single `downloads` table. createOpenHelper builds the SQLite
 * helper, whose delegate creates, drops, validates and opens the schema. createInvalidationTracker
 * lets LiveData queries rerun when `downloads` changes, and downloadDao lazily hands out one
 * shared DAO. On opening, the connection is stored and invalidation tracking starts before any
 * registered callbacks run. With the destructive fallback set in the builder, a version change
 * with no migration drops and recreates the table, discarding its rows.
 */
package com.galrotia.animeboya.download.database;

import android.content.Context;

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

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class DownloadDatabase_Impl extends DownloadDatabase {
  /**
   * Created on the first downloadDao() call. It is volatile so that the double-checked lock there
   * never sees a half-built DAO.
   */
  private volatile DownloadDao _downloadDao;

  @Override
  public SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration config) {
    // Version 2 is the schema version. On first open, createAllTables and then onCreate run. On a
    // version change without a migration path, dropAllTables and then createAllTables run, and
    // onValidateSchema checks the result.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
        // `url` is the primary key, so two rows can never share a url. The id, length and block
        // columns are NOT NULL, while `status` and `type` are nullable integers.
        db.execSQL("CREATE TABLE IF NOT EXISTS `downloads` (`url` TEXT NOT NULL, `filePath` TEXT, `fileName` TEXT, `msg` TEXT, `downloadId` INTEGER NOT NULL, `fileLength` INTEGER NOT NULL, `downloadedLength` INTEGER NOT NULL, `blocks` INTEGER NOT NULL, `currentBlock` INTEGER NOT NULL, `status` INTEGER, `type` INTEGER, PRIMARY KEY(`url`))");
        // Room's master table records the schema identity, so a later open can tell whether the
        // stored schema matches this code.
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '55a0e1f4bc4aa9a5593785432395f8e0')");
      }

      @Override
      public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
        // Only `downloads` is dropped here, and each callback is then told that its data was
        // discarded.
        db.execSQL("DROP TABLE IF EXISTS `downloads`");
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onDestructiveMigration(db);
          }
        }
      }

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
        // The connection is stored before tracking starts, because the invalidation tracker and
        // DAO queries go through it.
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
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public void onPostMigrate(@NonNull final SupportSQLiteDatabase db) {
      }

      @Override
      @NonNull
      public RoomOpenHelper.ValidationResult onValidateSchema(
          @NonNull final SupportSQLiteDatabase db) {
        // Expected shape of `downloads`. Each Column gives the name, SQL type, NOT NULL flag,
        // primary key position (1 for `url`, 0 elsewhere), default and origin.
        final HashMap<String, TableInfo.Column> _columnsDownloads = new HashMap<String, TableInfo.Column>(11);
        _columnsDownloads.put("url", new TableInfo.Column("url", "TEXT", true, 1, null, 1));
        _columnsDownloads.put("filePath", new TableInfo.Column("filePath", "TEXT", false, 0, null, 1));
        _columnsDownloads.put("fileName", new TableInfo.Column("fileName", "TEXT", false, 0, null, 1));
        _columnsDownloads.put("msg", new TableInfo.Column("msg", "TEXT", false, 0, null, 1));
        _columnsDownloads.put("downloadId", new TableInfo.Column("downloadId", "INTEGER", true, 0, null, 1));
        _columnsDownloads.put("fileLength", new TableInfo.Column("fileLength", "INTEGER", true, 0, null, 1));
        _columnsDownloads.put("downloadedLength", new TableInfo.Column("downloadedLength", "INTEGER", true, 0, null, 1));
        _columnsDownloads.put("blocks", new TableInfo.Column("blocks", "INTEGER", true, 0, null, 1));
        _columnsDownloads.put("currentBlock", new TableInfo.Column("currentBlock", "INTEGER", true, 0, null, 1));
        _columnsDownloads.put("status", new TableInfo.Column("status", "INTEGER", false, 0, null, 1));
        _columnsDownloads.put("type", new TableInfo.Column("type", "INTEGER", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDownloads = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDownloads = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDownloads = new TableInfo("downloads", _columnsDownloads, _foreignKeysDownloads, _indicesDownloads);
        final TableInfo _existingDownloads = TableInfo.read(db, "downloads");
        // Any difference in columns, nullability, keys or indices fails validation, and Room
        // refuses to open with this message listing the expected and found shapes.
        if (!_infoDownloads.equals(_existingDownloads)) {
          return new RoomOpenHelper.ValidationResult(false, "downloads(com.galrotia.animeboya.download.models.Download).\n"
                  + " Expected:\n" + _infoDownloads + "\n"
                  + " Found:\n" + _existingDownloads);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "55a0e1f4bc4aa9a5593785432395f8e0", "a7ded0890af81f841f33e33a91bb6638");
    final Context _context = config.context;
    final String _name = config.name;
    // The configuration must carry a context, since the SQLite helper cannot be built without one.
    if (_context == null) {
      throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
    }
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(_context).name(_name).callback(_openCallback).build();
    // The factory from the configuration builds the real helper under the name that was given to
    // Room.databaseBuilder.
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  @NonNull
  public InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // There are no shadow tables or views, so only writes to `downloads` invalidate observers.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "downloads");
  }

  @Override
  public void clearAllTables() {
    // Room rejects this call on the main thread because the delete and VACUUM block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `downloads`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The write-ahead log is checkpointed so the deleted rows leave the main file, then VACUUM
      // shrinks that file. VACUUM cannot run inside a transaction, so it is skipped while an outer
      // transaction is still open.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(DownloadDao.class, DownloadDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<Migration> getAutoMigrations(
      @NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    // There are no auto-migrations, so schema changes depend on manual migrations or the
    // destructive fallback.
    return Arrays.asList();
  }

  @Override
  public DownloadDao downloadDao() {
    // Once the DAO exists this path returns without locking. The synchronized block rechecks the
    // field, so concurrent first calls still create only one DAO.
    if (_downloadDao != null) {
      return _downloadDao;
    } else {
      synchronized(this) {
        if(_downloadDao == null) {
          _downloadDao = new DownloadDao_Impl(this);
        }
        return _downloadDao;
      }
    }
  }
}
