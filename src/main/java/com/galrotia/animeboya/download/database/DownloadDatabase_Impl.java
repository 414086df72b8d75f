package com.galrotia.animeboya.download.database;

import android.content.Context;

import androidx.annotation.NonNull;

import e1.k_2;
import e1.o_2;
import e1.t_2;
import e1.u_2;

import g1.e_2;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Concrete database for the downloads table, keyed by url.
 */
public final class DownloadDatabase_Impl extends DownloadDatabase {
  private volatile DownloadDao _downloadDao;

  @Override
  public h1.b_2 createOpenHelper(@NonNull final k_2 config) {
    // Schema version is 2. The first hash string is the one createAllTables writes into
    // room_master_table, so the two must change together whenever the schema changes.
    final u_2 _openCallback = new u_2(config, new u_2.a_2(2) {
      @Override
      public void createAllTables(@NonNull final h1.a_2 db) {
        // url is the primary key, so there is at most one row per url. status and type are the
        // only nullable integer columns.
        db.m("CREATE TABLE IF NOT EXISTS `downloads` (`url` TEXT NOT NULL, `filePath` TEXT, `fileName` TEXT, `msg` TEXT, `downloadId` INTEGER NOT NULL, `fileLength` INTEGER NOT NULL, `downloadedLength` INTEGER NOT NULL, `blocks` INTEGER NOT NULL, `currentBlock` INTEGER NOT NULL, `status` INTEGER, `type` INTEGER, PRIMARY KEY(`url`))");
        db.m("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The fixed id 42 with INSERT OR REPLACE keeps a single identity row, however often this
        // runs.
        db.m("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '55a0e1f4bc4aa9a5593785432395f8e0')");
      }

      @Override
      public void dropAllTables(@NonNull final h1.a_2 db) {
        db.m("DROP TABLE IF EXISTS `downloads`");
        // Registered callbacks are only checked for null here and in onCreate. Nothing is invoked
        // on them.
        final List<? extends t_2.b_2> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (t_2.b_2 _callback : _callbacks) {
            Objects.requireNonNull(_callback);
          }
        }
      }

      @Override
      public void onCreate(@NonNull final h1.a_2 db) {
        final List<? extends t_2.b_2> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (t_2.b_2 _callback : _callbacks) {
            Objects.requireNonNull(_callback);
          }
        }
      }

      @Override
      public void onOpen(@NonNull final h1.a_2 db) {
        // The handle is stored before invalidation tracking starts and before callbacks run, so
        // both work on the database that was just opened.
        mDatabase = db;
        internalInitInvalidationTracker(db);
        final List<? extends t_2.b_2> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (t_2.b_2 _callback : _callbacks) {
            _callback.a(db);
          }
        }
      }

      @Override
      public void onPreMigrate(@NonNull final h1.a_2 db) {
        g1.c_2.a(db);
      }

      @Override
      public void onPostMigrate(@NonNull final h1.a_2 db) {
      }

      @Override
      @NonNull
      public u_2.b_2 onValidateSchema(
          @NonNull final h1.a_2 db) {
        // Expected shape of downloads, checked against the table on disk. Each entry must mirror
        // the CREATE TABLE statement above. url alone has key position 1, and every other column
        // has 0.
        final HashMap<String, e_2.a_2> _columnsDownloads = new HashMap<String, e_2.a_2>(11);
        _columnsDownloads.put("url", new e_2.a_2("url", "TEXT", true, 1, null, 1));
        _columnsDownloads.put("filePath", new e_2.a_2("filePath", "TEXT", false, 0, null, 1));
        _columnsDownloads.put("fileName", new e_2.a_2("fileName", "TEXT", false, 0, null, 1));
        _columnsDownloads.put("msg", new e_2.a_2("msg", "TEXT", false, 0, null, 1));
        _columnsDownloads.put("downloadId", new e_2.a_2("downloadId", "INTEGER", true, 0, null, 1));
        _columnsDownloads.put("fileLength", new e_2.a_2("fileLength", "INTEGER", true, 0, null, 1));
        _columnsDownloads.put("downloadedLength", new e_2.a_2("downloadedLength", "INTEGER", true, 0, null, 1));
        _columnsDownloads.put("blocks", new e_2.a_2("blocks", "INTEGER", true, 0, null, 1));
        _columnsDownloads.put("currentBlock", new e_2.a_2("currentBlock", "INTEGER", true, 0, null, 1));
        _columnsDownloads.put("status", new e_2.a_2("status", "INTEGER", false, 0, null, 1));
        _columnsDownloads.put("type", new e_2.a_2("type", "INTEGER", false, 0, null, 1));
        final HashSet<e_2.b_2> _foreignKeysDownloads = new HashSet<e_2.b_2>(0);
        final HashSet<e_2.d_2> _indicesDownloads = new HashSet<e_2.d_2>(0);
        final e_2 _infoDownloads = new e_2("downloads", _columnsDownloads, _foreignKeysDownloads, _indicesDownloads);
        final e_2 _existingDownloads = e_2.a(db, "downloads");
        // Any difference reports failure and carries both the expected and the found description,
        // which helps diagnose a schema mismatch.
        if (!_infoDownloads.equals(_existingDownloads)) {
          return new u_2.b_2(false, "downloads(com.galrotia.animeboya.download.models.Download).\n"
                  + " Expected:\n" + _infoDownloads + "\n"
                  + " Found:\n" + _existingDownloads);
        }
        return new u_2.b_2(true, null);
      }
    }, "55a0e1f4bc4aa9a5593785432395f8e0", "a7ded0890af81f841f33e33a91bb6638");
    final Context _context = config.b;
    final String _name = config.c;
    // A missing context fails here, before any helper is built.
    if (_context == null) {
      throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
    }
    final h1.b_2.b_3 _sqliteConfig = new h1.b_2.b_3(_context, _name, _openCallback, false);
    final h1.b_2 _helper = config.a.a(_sqliteConfig);
    return _helper;
  }

  @Override
  @NonNull
  public o_2 createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only downloads is observed. There are no views or shadow tables to map.
    return new o_2(this, _shadowTablesMap, _viewTables, "downloads");
  }

  @Override
  public void clearAllTables() {
    // This wipes the table and may vacuum the whole file, so it is refused on the main thread.
    super.assertNotMainThread();
    final h1.a_2 _db = super.getOpenHelper().X();
    try {
      // The delete is wrapped in a transaction so it commits as a single unit.
      super.beginTransaction();
      _db.m("DELETE FROM `downloads`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      _db.a0("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.C()) {
        _db.m("VACUUM");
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
  public Set<Class<? extends f1.a_2>> getRequiredAutoMigrationSpecs() {
    // No automatic migrations are declared, so this set and the list below are both empty.
    final HashSet<Class<? extends f1.a_2>> _autoMigrationSpecsSet = new HashSet<Class<? extends f1.a_2>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<f1.b_2> getAutoMigrations(
      @NonNull final Map<Class<? extends f1.a_2>, f1.a_2> autoMigrationSpecs) {
    return Arrays.asList();
  }

  @Override
  public DownloadDao downloadDao() {
    // The DAO is created lazily. The check inside the lock stops two threads from each building
    // one.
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
