/*
 * Implements DownloadDao on a Room database, storing Download objects as rows of the downloads
 * table. The constructor builds four reusable write statements: insert-or-replace, delete by url,
 * update by url, and delete by downloadId. The write methods run these inside their own
 * transaction. Reads come in two forms. Blocking methods query at once and close their cursor
 * before returning, while LiveData methods bind their query once and rerun it whenever Room
 * reports that the downloads table changed. Every read turns a row into a Download the same way,
 * with status and type stored as integers through the DownloadStatus and DownloadType helpers.
 */
package com.galrotia.animeboya.download.database;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.galrotia.animeboya.download.enums.DownloadStatus;
import com.galrotia.animeboya.download.enums.DownloadType;
import com.galrotia.animeboya.download.models.Download;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Holds one RoomDatabase and the statement objects built from it, so one instance must be used
 * with the database it was constructed with.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class DownloadDao_Impl implements DownloadDao {
  // Shared by every method below for transactions, cursors and invalidation tracking; all
  // statement objects in this class are tied to this same database.
  private final RoomDatabase __db;

  // Writes every column of a Download; used only by insert, and binds columns in the exact order
  // of the column list in its SQL.
  private final EntityInsertionAdapter<Download> __insertionAdapterOfDownload;

  // Used only by delete(Download) and matches rows on url alone, so other fields of the passed
  // object do not affect which row is removed.
  private final EntityDeletionOrUpdateAdapter<Download> __deletionAdapterOfDownload;

  // Used only by update and rewrites all eleven columns of the row found by url, including url
  // itself.
  private final EntityDeletionOrUpdateAdapter<Download> __updateAdapterOfDownload;

  // Parameterised delete keyed on downloadId rather than url, so delete(long) can remove rows
  // without a full Download object.
  private final SharedSQLiteStatement __preparedStmtOfDelete;

  // Builds all statement objects eagerly; Room prepares their SQL lazily when a statement is first
  // acquired, so construction touches no data.
  public DownloadDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDownload = new EntityInsertionAdapter<Download>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE means a row that collides on a unique key, such as a second insert with the
        // same url if url is the key, is replaced instead of failing. The replacement overwrites
        // the old row's progress fields too.
        return "INSERT OR REPLACE INTO `downloads` (`url`,`filePath`,`fileName`,`msg`,`downloadId`,`fileLength`,`downloadedLength`,`blocks`,`currentBlock`,`status`,`type`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Download value) {
        // The four text fields may be null and are bound as SQL NULL; the numeric fields below are
        // always bound as longs, so they can never be stored as NULL through this adapter.
        if (value.getUrl() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getUrl());
        }
        if (value.getFilePath() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getFilePath());
        }
        if (value.getFileName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getFileName());
        }
        if (value.getMsg() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getMsg());
        }
        // Placeholders 5 to 9 take the numeric progress fields in column-list order; swapping two
        // bind indexes here would silently write one field into another column.
        stmt.bindLong(5, value.getDownloadId());
        stmt.bindLong(6, value.getFileLength());
        stmt.bindLong(7, value.getDownloadedLength());
        stmt.bindLong(8, value.getBlocks());
        stmt.bindLong(9, value.getCurrentBlock());
        // Status and type are saved as integers from the enum helpers. A row reads back to the
        // same enum value only if getByCode, used in the readers below, returns the value that
        // getStatusInt or getTypeInt encoded.
        stmt.bindLong(10, DownloadStatus.getStatusInt(value.getStatus()));
        stmt.bindLong(11, DownloadType.getTypeInt(value.getType()));
      }
    };
    // Because the key is bound from getUrl, a Download with a null url binds NULL, and `url` =
    // NULL is never true in SQL, so such a delete removes nothing.
    this.__deletionAdapterOfDownload = new EntityDeletionOrUpdateAdapter<Download>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `downloads` WHERE `url` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Download value) {
        if (value.getUrl() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getUrl());
        }
      }
    };
    // Deletion and update share the adapter type because each binds one entity and executes a
    // statement whose WHERE clause uses the row key.
    this.__updateAdapterOfDownload = new EntityDeletionOrUpdateAdapter<Download>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint violation, for example changing url to one already stored,
        // fail the statement and raise an exception instead of overwriting the other row.
        return "UPDATE OR ABORT `downloads` SET `url` = ?,`filePath` = ?,`fileName` = ?,`msg` = ?,`downloadId` = ?,`fileLength` = ?,`downloadedLength` = ?,`blocks` = ?,`currentBlock` = ?,`status` = ?,`type` = ? WHERE `url` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Download value) {
        if (value.getUrl() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getUrl());
        }
        if (value.getFilePath() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getFilePath());
        }
        if (value.getFileName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getFileName());
        }
        if (value.getMsg() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getMsg());
        }
        stmt.bindLong(5, value.getDownloadId());
        stmt.bindLong(6, value.getFileLength());
        stmt.bindLong(7, value.getDownloadedLength());
        stmt.bindLong(8, value.getBlocks());
        stmt.bindLong(9, value.getCurrentBlock());
        stmt.bindLong(10, DownloadStatus.getStatusInt(value.getStatus()));
        stmt.bindLong(11, DownloadType.getTypeInt(value.getType()));
        // Placeholder 12 is the WHERE key and is bound from the same getUrl as placeholder 1. An
        // update can therefore never move a row to a new url: it only finds a row whose url
        // already equals the new value.
        if (value.getUrl() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getUrl());
        }
      }
    };
    // A SharedSQLiteStatement lets repeated delete(long) calls reuse one compiled statement
    // instead of preparing the SQL each time.
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes every row whose downloadId equals the argument; if none match, the call
        // completes and changes nothing.
        final String _query = "DELETE FROM downloads WHERE downloadId=?";
        return _query;
      }
    };
  }

  // Wraps the delete in a transaction so the change is committed once and Room's invalidation
  // tracker notifies the LiveData queries after the commit.
  @Override
  public void delete(Download download) {
    // Room's guard that this blocking call is not made from inside a coroutine-based transaction
    // on the wrong thread; it runs before any statement is touched.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle binds the url and executes the delete; its affected-row count is discarded, so a
      // missing row is not reported to the caller.
      __deletionAdapterOfDownload.handle(download);
      __db.setTransactionSuccessful();
    } finally {
      // endTransaction commits only if setTransactionSuccessful was reached; if handle threw, the
      // transaction is rolled back here.
      __db.endTransaction();
    }
  }

  // Deletes by downloadId through the shared statement. The statement is acquired before the
  // transaction starts and released after it ends, so it is held for the whole transaction.
  @Override
  public void delete(long id) {
    __db.assertNotSuspendingTransaction();
    // acquire hands out the shared statement when it is free or a fresh one otherwise; each
    // acquire here is paired with the release in the finally block.
    SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      // executeUpdateDelete returns the number of removed rows, which is ignored, so deleting an
      // unknown id is not an error.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Releasing in finally returns the statement to the shared slot even when the delete throws,
      // so later calls can reuse it.
      __preparedStmtOfDelete.release(_stmt);
    }
  }

  // Inserts or replaces a single Download in its own transaction; a failing insert rolls back and
  // its exception reaches the caller.
  @Override
  public void insert(Download download) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // insert binds all eleven columns through the adapter above and executes; the new row id it
      // can produce is not returned by this method.
      __insertionAdapterOfDownload.insert(download);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Rewrites an existing row located by its current url; if no row has that url, nothing is
  // written and no error is raised.
  @Override
  public void update(Download download) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle runs the UPDATE OR ABORT statement, so a constraint violation throws here and the
      // finally block rolls the transaction back.
      __updateAdapterOfDownload.handle(download);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Blocking lookup by url that returns the first matching row as a new Download, or null when no
  // row matches.
  @Override
  public Download get(String url) {
    final String _sql = "SELECT * FROM downloads WHERE url=?";
    // RoomSQLiteQuery.acquire takes a pooled query object sized for one argument; the release in
    // the finally block below returns it to the pool.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null url is bound as NULL, and url=NULL matches no row in SQL, so get(null) always returns
    // null.
    if (url == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, url);
    }
    __db.assertNotSuspendingTransaction();
    // The two trailing arguments ask for no cancellation signal and no cursor copy, so the
    // returned cursor reads from the database directly and must be closed here.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are looked up by name once before reading any row, so the mapping does not
      // depend on column order; a missing column throws IllegalArgumentException.
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
      final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "filePath");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
      final int _cursorIndexOfMsg = CursorUtil.getColumnIndexOrThrow(_cursor, "msg");
      final int _cursorIndexOfDownloadId = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadId");
      final int _cursorIndexOfFileLength = CursorUtil.getColumnIndexOrThrow(_cursor, "fileLength");
      final int _cursorIndexOfDownloadedLength = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadedLength");
      final int _cursorIndexOfBlocks = CursorUtil.getColumnIndexOrThrow(_cursor, "blocks");
      final int _cursorIndexOfCurrentBlock = CursorUtil.getColumnIndexOrThrow(_cursor, "currentBlock");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final Download _result;
      // Only the first row is read. If several rows shared a url, the rest would be ignored, and
      // which one comes first is not fixed because the query has no ORDER BY.
      if(_cursor.moveToFirst()) {
        _result = new Download();
        // Text columns are checked with isNull so SQL NULL becomes a Java null rather than being
        // passed to getString.
        _result.setUrl(_cursor.isNull(_cursorIndexOfUrl) ? null : _cursor.getString(_cursorIndexOfUrl));
        _result.setFilePath(_cursor.isNull(_cursorIndexOfFilePath) ? null : _cursor.getString(_cursorIndexOfFilePath));
        _result.setFileName(_cursor.isNull(_cursorIndexOfFileName) ? null : _cursor.getString(_cursorIndexOfFileName));
        _result.setMsg(_cursor.isNull(_cursorIndexOfMsg) ? null : _cursor.getString(_cursorIndexOfMsg));
        _result.setDownloadId(_cursor.getLong(_cursorIndexOfDownloadId));
        _result.setFileLength(_cursor.getLong(_cursorIndexOfFileLength));
        _result.setDownloadedLength(_cursor.getLong(_cursorIndexOfDownloadedLength));
        _result.setBlocks(_cursor.getInt(_cursorIndexOfBlocks));
        _result.setCurrentBlock(_cursor.getInt(_cursorIndexOfCurrentBlock));
        // Status and type are read as ints and turned back into enums by their helpers, the
        // reverse of the binding done by the write adapters.
        _result.setStatus(DownloadStatus.getByCode(_cursor.getInt(_cursorIndexOfStatus)));
        _result.setType(DownloadType.getByCode(_cursor.getInt(_cursorIndexOfType)));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed and the query object released in finally, so both happen on success,
      // on an empty result and on an exception.
      _cursor.close();
      _statement.release();
    }
  }

  // Observable counterpart of get: the returned LiveData emits the matching Download, or null, and
  // recomputes after any write to the downloads table while it is observed.
  @Override
  public LiveData<Download> getDownload(final String url) {
    final String _sql = "SELECT * FROM downloads WHERE url=?";
    // The statement is bound once, here, and reused by every rerun of the callable below, so the
    // observed url is fixed for the life of the returned LiveData.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (url == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, url);
    }
    // The table array tells the invalidation tracker which table's changes trigger a requery;
    // false means each requery does not run inside a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"downloads"}, false, new Callable<Download>() {
      @Override
      public Download call() throws Exception {
        // Unlike get, the query object is not released after each run, because the same bound
        // statement must stay valid for the next invalidation.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
          final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "filePath");
          final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
          final int _cursorIndexOfMsg = CursorUtil.getColumnIndexOrThrow(_cursor, "msg");
          final int _cursorIndexOfDownloadId = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadId");
          final int _cursorIndexOfFileLength = CursorUtil.getColumnIndexOrThrow(_cursor, "fileLength");
          final int _cursorIndexOfDownloadedLength = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadedLength");
          final int _cursorIndexOfBlocks = CursorUtil.getColumnIndexOrThrow(_cursor, "blocks");
          final int _cursorIndexOfCurrentBlock = CursorUtil.getColumnIndexOrThrow(_cursor, "currentBlock");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final Download _result;
          // Same row-to-Download mapping as get: only the first row is used, and an empty result
          // emits null rather than an exception.
          if(_cursor.moveToFirst()) {
            _result = new Download();
            _result.setUrl(_cursor.isNull(_cursorIndexOfUrl) ? null : _cursor.getString(_cursorIndexOfUrl));
            _result.setFilePath(_cursor.isNull(_cursorIndexOfFilePath) ? null : _cursor.getString(_cursorIndexOfFilePath));
            _result.setFileName(_cursor.isNull(_cursorIndexOfFileName) ? null : _cursor.getString(_cursorIndexOfFileName));
            _result.setMsg(_cursor.isNull(_cursorIndexOfMsg) ? null : _cursor.getString(_cursorIndexOfMsg));
            _result.setDownloadId(_cursor.getLong(_cursorIndexOfDownloadId));
            _result.setFileLength(_cursor.getLong(_cursorIndexOfFileLength));
            _result.setDownloadedLength(_cursor.getLong(_cursorIndexOfDownloadedLength));
            _result.setBlocks(_cursor.getInt(_cursorIndexOfBlocks));
            _result.setCurrentBlock(_cursor.getInt(_cursorIndexOfCurrentBlock));
            _result.setStatus(DownloadStatus.getByCode(_cursor.getInt(_cursorIndexOfStatus)));
            _result.setType(DownloadType.getByCode(_cursor.getInt(_cursorIndexOfType)));
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The pooled statement is returned only when the callable itself is finalized by the garbage
      // collector, which ties its lifetime to the LiveData that holds the callable.
      @Override
      public void finalize() {
        _statement.release();
      }
    });
  }

  // Observable list of every stored download, recomputed in full after each change to the
  // downloads table.
  @Override
  public LiveData<List<Download>> getAllDownloads() {
    // Sorts by fileName ascending; SQLite sorts NULL before any text in ascending order, so
    // downloads without a file name come first.
    final String _sql = "SELECT * from downloads ORDER BY fileName ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Each emission is a new list built from a fresh query, so observers never receive the same
    // list instance twice.
    return __db.getInvalidationTracker().createLiveData(new String[]{"downloads"}, false, new Callable<List<Download>>() {
      @Override
      public List<Download> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
          final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "filePath");
          final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
          final int _cursorIndexOfMsg = CursorUtil.getColumnIndexOrThrow(_cursor, "msg");
          final int _cursorIndexOfDownloadId = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadId");
          final int _cursorIndexOfFileLength = CursorUtil.getColumnIndexOrThrow(_cursor, "fileLength");
          final int _cursorIndexOfDownloadedLength = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadedLength");
          final int _cursorIndexOfBlocks = CursorUtil.getColumnIndexOrThrow(_cursor, "blocks");
          final int _cursorIndexOfCurrentBlock = CursorUtil.getColumnIndexOrThrow(_cursor, "currentBlock");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          // The list is sized to the cursor's row count so filling it needs no regrowth; an empty
          // table yields an empty list, never null.
          final List<Download> _result = new ArrayList<Download>(_cursor.getCount());
          // moveToNext starts from before the first row, so this loop visits every row exactly
          // once, in the order given by the ORDER BY clause.
          while(_cursor.moveToNext()) {
            final Download _item;
            _item = new Download();
            _item.setUrl(_cursor.isNull(_cursorIndexOfUrl) ? null : _cursor.getString(_cursorIndexOfUrl));
            _item.setFilePath(_cursor.isNull(_cursorIndexOfFilePath) ? null : _cursor.getString(_cursorIndexOfFilePath));
            _item.setFileName(_cursor.isNull(_cursorIndexOfFileName) ? null : _cursor.getString(_cursorIndexOfFileName));
            _item.setMsg(_cursor.isNull(_cursorIndexOfMsg) ? null : _cursor.getString(_cursorIndexOfMsg));
            _item.setDownloadId(_cursor.getLong(_cursorIndexOfDownloadId));
            _item.setFileLength(_cursor.getLong(_cursorIndexOfFileLength));
            _item.setDownloadedLength(_cursor.getLong(_cursorIndexOfDownloadedLength));
            _item.setBlocks(_cursor.getInt(_cursorIndexOfBlocks));
            _item.setCurrentBlock(_cursor.getInt(_cursorIndexOfCurrentBlock));
            _item.setStatus(DownloadStatus.getByCode(_cursor.getInt(_cursorIndexOfStatus)));
            _item.setType(DownloadType.getByCode(_cursor.getInt(_cursorIndexOfType)));
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // As in getDownload, the zero-argument statement stays acquired until this callable is
      // finalized.
      @Override
      public void finalize() {
        _statement.release();
      }
    });
  }

  // Observable list filtered by type, with the same fileName ordering and table-wide invalidation
  // as the unfiltered variant.
  @Override
  public LiveData<List<Download>> getAllDownloads(DownloadType type) {
    final String _sql = "SELECT * from downloads WHERE type=? ORDER BY fileName ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The type is encoded with the same helper the write adapters use, so the filter matches
    // exactly the rows written with that type.
    _statement.bindLong(_argIndex, DownloadType.getTypeInt(type));
    // Invalidation covers the whole table, so a change to a row of a different type still triggers
    // a requery and a new list emission.
    return __db.getInvalidationTracker().createLiveData(new String[]{"downloads"}, false, new Callable<List<Download>>() {
      @Override
      public List<Download> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
          final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "filePath");
          final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
          final int _cursorIndexOfMsg = CursorUtil.getColumnIndexOrThrow(_cursor, "msg");
          final int _cursorIndexOfDownloadId = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadId");
          final int _cursorIndexOfFileLength = CursorUtil.getColumnIndexOrThrow(_cursor, "fileLength");
          final int _cursorIndexOfDownloadedLength = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadedLength");
          final int _cursorIndexOfBlocks = CursorUtil.getColumnIndexOrThrow(_cursor, "blocks");
          final int _cursorIndexOfCurrentBlock = CursorUtil.getColumnIndexOrThrow(_cursor, "currentBlock");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final List<Download> _result = new ArrayList<Download>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Download _item;
            _item = new Download();
            _item.setUrl(_cursor.isNull(_cursorIndexOfUrl) ? null : _cursor.getString(_cursorIndexOfUrl));
            _item.setFilePath(_cursor.isNull(_cursorIndexOfFilePath) ? null : _cursor.getString(_cursorIndexOfFilePath));
            _item.setFileName(_cursor.isNull(_cursorIndexOfFileName) ? null : _cursor.getString(_cursorIndexOfFileName));
            _item.setMsg(_cursor.isNull(_cursorIndexOfMsg) ? null : _cursor.getString(_cursorIndexOfMsg));
            _item.setDownloadId(_cursor.getLong(_cursorIndexOfDownloadId));
            _item.setFileLength(_cursor.getLong(_cursorIndexOfFileLength));
            _item.setDownloadedLength(_cursor.getLong(_cursorIndexOfDownloadedLength));
            _item.setBlocks(_cursor.getInt(_cursorIndexOfBlocks));
            _item.setCurrentBlock(_cursor.getInt(_cursorIndexOfCurrentBlock));
            _item.setStatus(DownloadStatus.getByCode(_cursor.getInt(_cursorIndexOfStatus)));
            _item.setType(DownloadType.getByCode(_cursor.getInt(_cursorIndexOfType)));
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      public void finalize() {
        _statement.release();
      }
    });
  }

  // Observable list filtered by status; a download whose status changes moves between the lists of
  // different statuses on the next emission.
  @Override
  public LiveData<List<Download>> getAllDownloads(DownloadStatus status) {
    final String _sql = "SELECT * from downloads WHERE status=? ORDER BY fileName ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // Binding happens once, so the LiveData keeps following the status given at the call, not any
    // status chosen later.
    _statement.bindLong(_argIndex, DownloadStatus.getStatusInt(status));
    return __db.getInvalidationTracker().createLiveData(new String[]{"downloads"}, false, new Callable<List<Download>>() {
      @Override
      public List<Download> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
          final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "filePath");
          final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
          final int _cursorIndexOfMsg = CursorUtil.getColumnIndexOrThrow(_cursor, "msg");
          final int _cursorIndexOfDownloadId = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadId");
          final int _cursorIndexOfFileLength = CursorUtil.getColumnIndexOrThrow(_cursor, "fileLength");
          final int _cursorIndexOfDownloadedLength = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadedLength");
          final int _cursorIndexOfBlocks = CursorUtil.getColumnIndexOrThrow(_cursor, "blocks");
          final int _cursorIndexOfCurrentBlock = CursorUtil.getColumnIndexOrThrow(_cursor, "currentBlock");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final List<Download> _result = new ArrayList<Download>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Download _item;
            _item = new Download();
            _item.setUrl(_cursor.isNull(_cursorIndexOfUrl) ? null : _cursor.getString(_cursorIndexOfUrl));
            _item.setFilePath(_cursor.isNull(_cursorIndexOfFilePath) ? null : _cursor.getString(_cursorIndexOfFilePath));
            _item.setFileName(_cursor.isNull(_cursorIndexOfFileName) ? null : _cursor.getString(_cursorIndexOfFileName));
            _item.setMsg(_cursor.isNull(_cursorIndexOfMsg) ? null : _cursor.getString(_cursorIndexOfMsg));
            _item.setDownloadId(_cursor.getLong(_cursorIndexOfDownloadId));
            _item.setFileLength(_cursor.getLong(_cursorIndexOfFileLength));
            _item.setDownloadedLength(_cursor.getLong(_cursorIndexOfDownloadedLength));
            _item.setBlocks(_cursor.getInt(_cursorIndexOfBlocks));
            _item.setCurrentBlock(_cursor.getInt(_cursorIndexOfCurrentBlock));
            _item.setStatus(DownloadStatus.getByCode(_cursor.getInt(_cursorIndexOfStatus)));
            _item.setType(DownloadType.getByCode(_cursor.getInt(_cursorIndexOfType)));
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      public void finalize() {
        _statement.release();
      }
    });
  }

  // Blocking snapshot of all downloads in fileName order; the list reflects the table only at the
  // moment of the call and does not update later.
  @Override
  public List<Download> getAllDownloads_() {
    // Uses the same SQL as the observable getAllDownloads, so both paths return rows in the same
    // order.
    final String _sql = "SELECT * from downloads ORDER BY fileName ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
      final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "filePath");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
      final int _cursorIndexOfMsg = CursorUtil.getColumnIndexOrThrow(_cursor, "msg");
      final int _cursorIndexOfDownloadId = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadId");
      final int _cursorIndexOfFileLength = CursorUtil.getColumnIndexOrThrow(_cursor, "fileLength");
      final int _cursorIndexOfDownloadedLength = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadedLength");
      final int _cursorIndexOfBlocks = CursorUtil.getColumnIndexOrThrow(_cursor, "blocks");
      final int _cursorIndexOfCurrentBlock = CursorUtil.getColumnIndexOrThrow(_cursor, "currentBlock");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      // As in the observable readers, the list is presized from the row count and stays empty, not
      // null, when the table has no rows.
      final List<Download> _result = new ArrayList<Download>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Download _item;
        _item = new Download();
        _item.setUrl(_cursor.isNull(_cursorIndexOfUrl) ? null : _cursor.getString(_cursorIndexOfUrl));
        _item.setFilePath(_cursor.isNull(_cursorIndexOfFilePath) ? null : _cursor.getString(_cursorIndexOfFilePath));
        _item.setFileName(_cursor.isNull(_cursorIndexOfFileName) ? null : _cursor.getString(_cursorIndexOfFileName));
        _item.setMsg(_cursor.isNull(_cursorIndexOfMsg) ? null : _cursor.getString(_cursorIndexOfMsg));
        _item.setDownloadId(_cursor.getLong(_cursorIndexOfDownloadId));
        _item.setFileLength(_cursor.getLong(_cursorIndexOfFileLength));
        _item.setDownloadedLength(_cursor.getLong(_cursorIndexOfDownloadedLength));
        _item.setBlocks(_cursor.getInt(_cursorIndexOfBlocks));
        _item.setCurrentBlock(_cursor.getInt(_cursorIndexOfCurrentBlock));
        _item.setStatus(DownloadStatus.getByCode(_cursor.getInt(_cursorIndexOfStatus)));
        _item.setType(DownloadType.getByCode(_cursor.getInt(_cursorIndexOfType)));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // Blocking readers release their query object right after reading, unlike the LiveData
      // readers, which keep it for requeries.
      _statement.release();
    }
  }

  // Blocking snapshot filtered by type; it takes the same encoded filter as the observable type
  // query.
  @Override
  public List<Download> getAllDownloads_(DownloadType type) {
    // Without ASC the sort is still ascending, since that is SQL's default, so this matches the
    // order of the observable variant.
    final String _sql = "SELECT * from downloads WHERE type=? ORDER BY fileName";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, DownloadType.getTypeInt(type));
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
      final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "filePath");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
      final int _cursorIndexOfMsg = CursorUtil.getColumnIndexOrThrow(_cursor, "msg");
      final int _cursorIndexOfDownloadId = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadId");
      final int _cursorIndexOfFileLength = CursorUtil.getColumnIndexOrThrow(_cursor, "fileLength");
      final int _cursorIndexOfDownloadedLength = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadedLength");
      final int _cursorIndexOfBlocks = CursorUtil.getColumnIndexOrThrow(_cursor, "blocks");
      final int _cursorIndexOfCurrentBlock = CursorUtil.getColumnIndexOrThrow(_cursor, "currentBlock");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final List<Download> _result = new ArrayList<Download>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Download _item;
        _item = new Download();
        _item.setUrl(_cursor.isNull(_cursorIndexOfUrl) ? null : _cursor.getString(_cursorIndexOfUrl));
        _item.setFilePath(_cursor.isNull(_cursorIndexOfFilePath) ? null : _cursor.getString(_cursorIndexOfFilePath));
        _item.setFileName(_cursor.isNull(_cursorIndexOfFileName) ? null : _cursor.getString(_cursorIndexOfFileName));
        _item.setMsg(_cursor.isNull(_cursorIndexOfMsg) ? null : _cursor.getString(_cursorIndexOfMsg));
        _item.setDownloadId(_cursor.getLong(_cursorIndexOfDownloadId));
        _item.setFileLength(_cursor.getLong(_cursorIndexOfFileLength));
        _item.setDownloadedLength(_cursor.getLong(_cursorIndexOfDownloadedLength));
        _item.setBlocks(_cursor.getInt(_cursorIndexOfBlocks));
        _item.setCurrentBlock(_cursor.getInt(_cursorIndexOfCurrentBlock));
        _item.setStatus(DownloadStatus.getByCode(_cursor.getInt(_cursorIndexOfStatus)));
        _item.setType(DownloadType.getByCode(_cursor.getInt(_cursorIndexOfType)));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Blocking snapshot filtered by status, encoded through DownloadStatus.getStatusInt as on write.
  @Override
  public List<Download> getAllDownloads_(DownloadStatus status) {
    // Same filter and default ascending fileName order as the observable status query, with the
    // result read once and not kept up to date.
    final String _sql = "SELECT * from downloads WHERE status=? ORDER BY fileName";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, DownloadStatus.getStatusInt(status));
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
      final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "filePath");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
      final int _cursorIndexOfMsg = CursorUtil.getColumnIndexOrThrow(_cursor, "msg");
      final int _cursorIndexOfDownloadId = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadId");
      final int _cursorIndexOfFileLength = CursorUtil.getColumnIndexOrThrow(_cursor, "fileLength");
      final int _cursorIndexOfDownloadedLength = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadedLength");
      final int _cursorIndexOfBlocks = CursorUtil.getColumnIndexOrThrow(_cursor, "blocks");
      final int _cursorIndexOfCurrentBlock = CursorUtil.getColumnIndexOrThrow(_cursor, "currentBlock");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final List<Download> _result = new ArrayList<Download>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Download _item;
        _item = new Download();
        _item.setUrl(_cursor.isNull(_cursorIndexOfUrl) ? null : _cursor.getString(_cursorIndexOfUrl));
        _item.setFilePath(_cursor.isNull(_cursorIndexOfFilePath) ? null : _cursor.getString(_cursorIndexOfFilePath));
        _item.setFileName(_cursor.isNull(_cursorIndexOfFileName) ? null : _cursor.getString(_cursorIndexOfFileName));
        _item.setMsg(_cursor.isNull(_cursorIndexOfMsg) ? null : _cursor.getString(_cursorIndexOfMsg));
        _item.setDownloadId(_cursor.getLong(_cursorIndexOfDownloadId));
        _item.setFileLength(_cursor.getLong(_cursorIndexOfFileLength));
        _item.setDownloadedLength(_cursor.getLong(_cursorIndexOfDownloadedLength));
        _item.setBlocks(_cursor.getInt(_cursorIndexOfBlocks));
        _item.setCurrentBlock(_cursor.getInt(_cursorIndexOfCurrentBlock));
        _item.setStatus(DownloadStatus.getByCode(_cursor.getInt(_cursorIndexOfStatus)));
        _item.setType(DownloadType.getByCode(_cursor.getInt(_cursorIndexOfType)));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns an empty list because this class needs no type converter classes: enum columns are
  // converted directly through the DownloadStatus and DownloadType helpers.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
