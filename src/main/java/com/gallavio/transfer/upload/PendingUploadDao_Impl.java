/*
 * Stores and queries PendingUpload rows in the SQLite table `PendingUpload` through Room, which
 * hands this class a RoomDatabase in the constructor. A row is identified by the pair item_id and
 * refreshable_id, and nine boolean columns (manual, forced, large item, low priority, failed,
 * server full, pause forced, mandatory email not set, terms not accepted) are stored as 1 or 0.
 * Writes run inside a database transaction, using either an entity adapter or a shared statement
 * built once in the constructor. Reads either return a value at once on the calling thread or
 * return a Flowable that re-runs its query whenever Room reports a change to the PendingUpload
 * table. getNext combines the eligibility flags with a fixed ordering to pick the single upload to
 * process next.
 */
package com.gallavio.transfer.upload;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Implements the abstract PendingUploadDao by holding one prepared adapter or shared statement per
 * write operation, built once and reused on every call, while each read builds its query object
 * per call.
 */
@SuppressWarnings("unchecked")
public final class PendingUploadDao_Impl extends PendingUploadDao {
  /**
   * Database every statement and transaction goes through; it is also the source of the
   * table-change notifications that make the Flowable reads emit again.
   */
  private final RoomDatabase __db;

  /**
   * Writes whole PendingUpload objects with INSERT OR REPLACE; used by insert and insertAll.
   */
  private final EntityInsertionAdapter __insertionAdapterOfPendingUpload;

  /**
   * Deletes rows matched only on item_id and refreshable_id, so the other fields of the passed
   * object do not affect which row is removed.
   */
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfPendingUpload;

  /**
   * Rewrites every column of the row whose item_id and refreshable_id match the passed object.
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfPendingUpload;

  /**
   * Clears is_failed on every row that has it set; the statement has no parameters, so one
   * compiled instance can be reused across calls.
   */
  private final SharedSQLiteStatement __preparedStmtOfRestoreFailedUploads;

  /**
   * Same pattern as the failed-upload reset, applied to is_server_full.
   */
  private final SharedSQLiteStatement __preparedStmtOfRestoreServerFullUploads;

  /**
   * Same pattern, applied to is_mandatory_email_not_set.
   */
  private final SharedSQLiteStatement __preparedStmtOfRestoreMandatoryEmailNotSetUploads;

  /**
   * Same pattern, applied to is_terms_and_condition_not_accepted.
   */
  private final SharedSQLiteStatement __preparedStmtOfRestoreTermsAndConditionNotAcceptedUploads;

  /**
   * Empties the whole table; it has no WHERE clause, so every row goes, whatever its flags.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  /**
   * No SQL runs here; each object only supplies its query text and, for the adapters, the code
   * that copies a PendingUpload's fields into the statement's parameters.
   */
  public PendingUploadDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPendingUpload = new EntityInsertionAdapter<PendingUpload>(__db) {
      @Override
      public String createQuery() {
        // When a new row clashes with an existing one on a uniqueness constraint, SQLite deletes
        // the old row and inserts this one rather than raising an error, so inserting an upload
        // that is already queued overwrites its flags and date.
        return "INSERT OR REPLACE INTO `PendingUpload`(`item_id`,`refreshable_id`,`date`,`media_type`,`is_manual`,`is_forced`,`is_large_item`,`is_low_priority`,`is_failed`,`is_server_full`,`is_pause_forced`,`is_mandatory_email_not_set`,`is_terms_and_condition_not_accepted`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PendingUpload value) {
        // Parameter positions must follow the column order in the INSERT text above: 1 item_id, 2
        // refreshable_id, 3 date, 4 media_type, then the nine flags at positions 5 to 13.
        stmt.bindLong(1, value.getItemId());
        stmt.bindLong(2, value.getRefreshableId());
        stmt.bindLong(3, value.getDate());
        // media_type is the only nullable field bound here; a null type is stored as SQL NULL, and
        // getNext's ordering then puts it ahead of the known types.
        if (value.getMediaType() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getMediaType());
        }
        final int _tmp;
        // Booleans are stored as integers, true as 1 and false as 0; the restore statements and
        // the count queries compare against exactly 1.
        _tmp = value.isManual() ? 1 : 0;
        stmt.bindLong(5, _tmp);
        final int _tmp_1;
        _tmp_1 = value.isForced() ? 1 : 0;
        stmt.bindLong(6, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.isLargeItem() ? 1 : 0;
        stmt.bindLong(7, _tmp_2);
        final int _tmp_3;
        _tmp_3 = value.isLowPriority() ? 1 : 0;
        stmt.bindLong(8, _tmp_3);
        final int _tmp_4;
        _tmp_4 = value.isFailed() ? 1 : 0;
        stmt.bindLong(9, _tmp_4);
        final int _tmp_5;
        _tmp_5 = value.isServerFull() ? 1 : 0;
        stmt.bindLong(10, _tmp_5);
        final int _tmp_6;
        _tmp_6 = value.isPauseForced() ? 1 : 0;
        stmt.bindLong(11, _tmp_6);
        final int _tmp_7;
        _tmp_7 = value.isMandatoryEmailNotSet() ? 1 : 0;
        stmt.bindLong(12, _tmp_7);
        final int _tmp_8;
        _tmp_8 = value.isTermsAndConditionNotAccepted() ? 1 : 0;
        stmt.bindLong(13, _tmp_8);
      }
    };
    this.__deletionAdapterOfPendingUpload = new EntityDeletionOrUpdateAdapter<PendingUpload>(__db) {
      @Override
      public String createQuery() {
        // Both key columns are required; deleting an object whose pair matches no row changes
        // nothing and raises no error.
        return "DELETE FROM `PendingUpload` WHERE `item_id` = ? AND `refreshable_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PendingUpload value) {
        stmt.bindLong(1, value.getItemId());
        stmt.bindLong(2, value.getRefreshableId());
      }
    };
    this.__updateAdapterOfPendingUpload = new EntityDeletionOrUpdateAdapter<PendingUpload>(__db) {
      @Override
      public String createQuery() {
        // With OR REPLACE, if the new key values collide with another row, that other row is
        // removed instead of the update failing.
        return "UPDATE OR REPLACE `PendingUpload` SET `item_id` = ?,`refreshable_id` = ?,`date` = ?,`media_type` = ?,`is_manual` = ?,`is_forced` = ?,`is_large_item` = ?,`is_low_priority` = ?,`is_failed` = ?,`is_server_full` = ?,`is_pause_forced` = ?,`is_mandatory_email_not_set` = ?,`is_terms_and_condition_not_accepted` = ? WHERE `item_id` = ? AND `refreshable_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PendingUpload value) {
        // Positions 1 to 13 set the new column values, in the same order as the insert binding.
        stmt.bindLong(1, value.getItemId());
        stmt.bindLong(2, value.getRefreshableId());
        stmt.bindLong(3, value.getDate());
        if (value.getMediaType() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getMediaType());
        }
        final int _tmp;
        _tmp = value.isManual() ? 1 : 0;
        stmt.bindLong(5, _tmp);
        final int _tmp_1;
        _tmp_1 = value.isForced() ? 1 : 0;
        stmt.bindLong(6, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.isLargeItem() ? 1 : 0;
        stmt.bindLong(7, _tmp_2);
        final int _tmp_3;
        _tmp_3 = value.isLowPriority() ? 1 : 0;
        stmt.bindLong(8, _tmp_3);
        final int _tmp_4;
        _tmp_4 = value.isFailed() ? 1 : 0;
        stmt.bindLong(9, _tmp_4);
        final int _tmp_5;
        _tmp_5 = value.isServerFull() ? 1 : 0;
        stmt.bindLong(10, _tmp_5);
        final int _tmp_6;
        _tmp_6 = value.isPauseForced() ? 1 : 0;
        stmt.bindLong(11, _tmp_6);
        final int _tmp_7;
        _tmp_7 = value.isMandatoryEmailNotSet() ? 1 : 0;
        stmt.bindLong(12, _tmp_7);
        final int _tmp_8;
        _tmp_8 = value.isTermsAndConditionNotAccepted() ? 1 : 0;
        stmt.bindLong(13, _tmp_8);
        // Positions 14 and 15 fill the WHERE clause with the object's own key. The row is
        // therefore found by the same pair it is written with, so this update never moves a row to
        // a different key.
        stmt.bindLong(14, value.getItemId());
        stmt.bindLong(15, value.getRefreshableId());
      }
    };
    this.__preparedStmtOfRestoreFailedUploads = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Only rows with is_failed = 1 are touched, so calling it when nothing has failed is
        // harmless and changes zero rows.
        String _query = "UPDATE PendingUpload SET is_failed = 0 WHERE is_failed = 1";
        return _query;
      }
    };
    this.__preparedStmtOfRestoreServerFullUploads = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        String _query = "UPDATE PendingUpload SET is_server_full = 0 WHERE is_server_full = 1";
        return _query;
      }
    };
    this.__preparedStmtOfRestoreMandatoryEmailNotSetUploads = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        String _query = "UPDATE PendingUpload SET is_mandatory_email_not_set = 0 WHERE is_mandatory_email_not_set = 1";
        return _query;
      }
    };
    this.__preparedStmtOfRestoreTermsAndConditionNotAcceptedUploads = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        String _query = "UPDATE PendingUpload SET is_terms_and_condition_not_accepted = 0 WHERE is_terms_and_condition_not_accepted = 1";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Also runs inside a transaction when executed, so observers of the table get one change
        // notification rather than one per row.
        String _query = "DELETE FROM PendingUpload";
        return _query;
      }
    };
  }

  @Override
  public void insert(PendingUpload pendingUpload) {
    // If the insert throws, setTransactionSuccessful is skipped and endTransaction in the finally
    // block rolls the write back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfPendingUpload.insert(pendingUpload);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertAll(Iterable<PendingUpload> pendingUploads) {
    __db.beginTransaction();
    try {
      // Every element is inserted within one transaction, so if any element fails, none of them is
      // kept.
      __insertionAdapterOfPendingUpload.insert(pendingUploads);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(PendingUpload pendingUpload) {
    __db.beginTransaction();
    try {
      // Uses the deletion adapter's key-only binding; an object with no matching row is ignored.
      __deletionAdapterOfPendingUpload.handle(pendingUpload);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll(Iterable<PendingUpload> pendingUploads) {
    __db.beginTransaction();
    try {
      // All deletions share one transaction and commit together or not at all.
      __deletionAdapterOfPendingUpload.handleMultiple(pendingUploads);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(PendingUpload pendingUpload) {
    __db.beginTransaction();
    try {
      // The update matches on the object's item_id and refreshable_id; if no such row exists,
      // nothing is written, and unlike insert, no row is created.
      __updateAdapterOfPendingUpload.handle(pendingUpload);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateAll(Iterable<PendingUpload> pendingUploads) {
    __db.beginTransaction();
    try {
      // Each object is bound and executed in turn within one transaction; a failure on any one
      // rolls back all of them.
      __updateAdapterOfPendingUpload.handleMultiple(pendingUploads);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void restoreFailedUploads() {
    // The shared statement is acquired before the transaction starts and released only after it
    // ends. Releasing it lets the same compiled statement serve the next call instead of compiling
    // a new one.
    final SupportSQLiteStatement _stmt = __preparedStmtOfRestoreFailedUploads.acquire();
    __db.beginTransaction();
    try {
      // The number of changed rows that executeUpdateDelete returns is discarded; callers cannot
      // learn how many uploads were reset.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Release sits in the finally block so the shared statement is handed back even when the
      // update throws.
      __preparedStmtOfRestoreFailedUploads.release(_stmt);
    }
  }

  @Override
  public void restoreServerFullUploads() {
    final SupportSQLiteStatement _stmt = __preparedStmtOfRestoreServerFullUploads.acquire();
    __db.beginTransaction();
    try {
      // Resets is_server_full to 0 on every row where it is 1, committing only if no exception
      // occurs.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfRestoreServerFullUploads.release(_stmt);
    }
  }

  @Override
  public void restoreMandatoryEmailNotSetUploads() {
    final SupportSQLiteStatement _stmt = __preparedStmtOfRestoreMandatoryEmailNotSetUploads.acquire();
    __db.beginTransaction();
    try {
      // Resets is_mandatory_email_not_set on all flagged rows in one transaction.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfRestoreMandatoryEmailNotSetUploads.release(_stmt);
    }
  }

  @Override
  public void restoreTermsAndConditionNotAcceptedUploads() {
    final SupportSQLiteStatement _stmt = __preparedStmtOfRestoreTermsAndConditionNotAcceptedUploads.acquire();
    __db.beginTransaction();
    try {
      // Resets is_terms_and_condition_not_accepted on all flagged rows in one transaction.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfRestoreTermsAndConditionNotAcceptedUploads.release(_stmt);
    }
  }

  @Override
  public void deleteAll() {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // Removes every row; observers of getCount and getAll then see 0 and an empty list.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public Flowable<Integer> getCount() {
    // COUNT(*) always yields exactly one non-null row, even on an empty table, so in practice the
    // first branch below runs and returns 0 or more.
    final String _sql = "SELECT COUNT(*) FROM PendingUpload";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Room re-runs the callable whenever a write touches the PendingUpload table, so subscribers
    // receive a fresh count after each insert, delete, update or reset.
    return RxRoom.createFlowable(__db, new String[]{"PendingUpload"}, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        // The query runs afresh on each emission and reuses the same bound statement each time.
        final Cursor _cursor = __db.query(_statement);
        try {
          final Integer _result;
          if(_cursor.moveToFirst()) {
            final Integer _tmp;
            if (_cursor.isNull(0)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(0);
            }
            _result = _tmp;
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // The cursor is closed after every emission, but the statement stays alive because later
          // emissions need it again.
          _cursor.close();
        }
      }

      // The query statement is returned to Room's pool only when this callable is
      // garbage-collected, since the Flowable may re-run the query at any time before then.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Flowable<Integer> getCount(int refreshableId) {
    // Counts only the rows belonging to one refreshable_id; for example, with rows keyed (5, 2),
    // (6, 2) and (7, 3), getCount(2) emits 2.
    final String _sql = "SELECT COUNT(*) FROM PendingUpload where refreshable_id =?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The refreshableId is bound once here, when the Flowable is built; every later re-emission
    // counts for that same value.
    _statement.bindLong(_argIndex, refreshableId);
    return RxRoom.createFlowable(__db, new String[]{"PendingUpload"}, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final Cursor _cursor = __db.query(_statement);
        try {
          final Integer _result;
          if(_cursor.moveToFirst()) {
            final Integer _tmp;
            if (_cursor.isNull(0)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(0);
            }
            _result = _tmp;
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Integer getFailedCount() {
    // Unlike getCount, this reads once on the calling thread and returns at once, with no later
    // updates.
    final String _sql = "SELECT COUNT(*) FROM PendingUpload WHERE is_failed = 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final Integer _result;
      // The null result for a missing row cannot occur for COUNT(*), so callers receive 0 when no
      // row is flagged.
      if(_cursor.moveToFirst()) {
        final Integer _tmp;
        if (_cursor.isNull(0)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(0);
        }
        _result = _tmp;
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      // The statement is released right after the single read, because nothing holds on to it
      // afterwards.
      _statement.release();
    }
  }

  @Override
  public Integer getServerFullCount() {
    // Counts rows with is_server_full set, which restoreServerFullUploads clears.
    final String _sql = "SELECT COUNT(*) FROM PendingUpload WHERE is_server_full = 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final Integer _result;
      if(_cursor.moveToFirst()) {
        final Integer _tmp;
        if (_cursor.isNull(0)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(0);
        }
        _result = _tmp;
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Integer getTermsAndConditionNotAcceptedCount() {
    // Counts rows with is_terms_and_condition_not_accepted set; getNext skips these until
    // restoreTermsAndConditionNotAcceptedUploads clears the flag.
    final String _sql = "SELECT COUNT(*) FROM PendingUpload WHERE is_terms_and_condition_not_accepted = 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final Integer _result;
      if(_cursor.moveToFirst()) {
        final Integer _tmp;
        if (_cursor.isNull(0)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(0);
        }
        _result = _tmp;
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Integer getMandatoryEmailNotSetCount() {
    // Counts rows with is_mandatory_email_not_set set; getNext likewise skips them until the
    // matching restore runs.
    final String _sql = "SELECT COUNT(*) FROM PendingUpload WHERE is_mandatory_email_not_set = 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final Integer _result;
      if(_cursor.moveToFirst()) {
        final Integer _tmp;
        if (_cursor.isNull(0)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(0);
        }
        _result = _tmp;
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  protected Flowable<List<PendingUpload>> getAll() {
    // Emits the whole table as a new list each time the PendingUpload table changes; the order is
    // whatever SQLite returns, because no ORDER BY is given.
    final String _sql = "SELECT * FROM PendingUpload";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return RxRoom.createFlowable(__db, new String[]{"PendingUpload"}, new Callable<List<PendingUpload>>() {
      @Override
      public List<PendingUpload> call() throws Exception {
        final Cursor _cursor = __db.query(_statement);
        try {
          // Columns are found by name rather than position, so a result missing any of these
          // thirteen columns throws IllegalArgumentException before any row is read.
          final int _cursorIndexOfItemId = _cursor.getColumnIndexOrThrow("item_id");
          final int _cursorIndexOfRefreshableId = _cursor.getColumnIndexOrThrow("refreshable_id");
          final int _cursorIndexOfDate = _cursor.getColumnIndexOrThrow("date");
          final int _cursorIndexOfMediaType = _cursor.getColumnIndexOrThrow("media_type");
          final int _cursorIndexOfIsManual = _cursor.getColumnIndexOrThrow("is_manual");
          final int _cursorIndexOfIsForced = _cursor.getColumnIndexOrThrow("is_forced");
          final int _cursorIndexOfIsLargeItem = _cursor.getColumnIndexOrThrow("is_large_item");
          final int _cursorIndexOfIsLowPriority = _cursor.getColumnIndexOrThrow("is_low_priority");
          final int _cursorIndexOfIsFailed = _cursor.getColumnIndexOrThrow("is_failed");
          final int _cursorIndexOfIsServerFull = _cursor.getColumnIndexOrThrow("is_server_full");
          final int _cursorIndexOfIsPauseForced = _cursor.getColumnIndexOrThrow("is_pause_forced");
          final int _cursorIndexOfIsMandatoryEmailNotSet = _cursor.getColumnIndexOrThrow("is_mandatory_email_not_set");
          final int _cursorIndexOfIsTermsAndConditionNotAccepted = _cursor.getColumnIndexOrThrow("is_terms_and_condition_not_accepted");
          // The list is presized to the row count; an empty table gives an empty list, never null.
          final List<PendingUpload> _result = new ArrayList<PendingUpload>(_cursor.getCount());
          // moveToNext on a fresh cursor starts at the first row, so each row is mapped exactly
          // once.
          while(_cursor.moveToNext()) {
            final PendingUpload _item;
            _item = new PendingUpload();
            final long _tmpItemId;
            _tmpItemId = _cursor.getLong(_cursorIndexOfItemId);
            _item.setItemId(_tmpItemId);
            final int _tmpRefreshableId;
            _tmpRefreshableId = _cursor.getInt(_cursorIndexOfRefreshableId);
            _item.setRefreshableId(_tmpRefreshableId);
            final long _tmpDate;
            _tmpDate = _cursor.getLong(_cursorIndexOfDate);
            _item.setDate(_tmpDate);
            final String _tmpMediaType;
            // getString returns null for a NULL media_type, so a row written with no type reads
            // back with no type.
            _tmpMediaType = _cursor.getString(_cursorIndexOfMediaType);
            _item.setMediaType(_tmpMediaType);
            final boolean _tmpIsManual;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsManual);
            // Any non-zero stored value reads back as true, not only 1.
            _tmpIsManual = _tmp != 0;
            _item.setManual(_tmpIsManual);
            final boolean _tmpIsForced;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsForced);
            _tmpIsForced = _tmp_1 != 0;
            _item.setForced(_tmpIsForced);
            final boolean _tmpIsLargeItem;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfIsLargeItem);
            _tmpIsLargeItem = _tmp_2 != 0;
            _item.setLargeItem(_tmpIsLargeItem);
            final boolean _tmpIsLowPriority;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfIsLowPriority);
            _tmpIsLowPriority = _tmp_3 != 0;
            _item.setLowPriority(_tmpIsLowPriority);
            final boolean _tmpIsFailed;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfIsFailed);
            _tmpIsFailed = _tmp_4 != 0;
            _item.setFailed(_tmpIsFailed);
            final boolean _tmpIsServerFull;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfIsServerFull);
            _tmpIsServerFull = _tmp_5 != 0;
            _item.setServerFull(_tmpIsServerFull);
            final boolean _tmpIsPauseForced;
            final int _tmp_6;
            _tmp_6 = _cursor.getInt(_cursorIndexOfIsPauseForced);
            _tmpIsPauseForced = _tmp_6 != 0;
            _item.setPauseForced(_tmpIsPauseForced);
            final boolean _tmpIsMandatoryEmailNotSet;
            final int _tmp_7;
            _tmp_7 = _cursor.getInt(_cursorIndexOfIsMandatoryEmailNotSet);
            _tmpIsMandatoryEmailNotSet = _tmp_7 != 0;
            _item.setMandatoryEmailNotSet(_tmpIsMandatoryEmailNotSet);
            final boolean _tmpIsTermsAndConditionNotAccepted;
            final int _tmp_8;
            _tmp_8 = _cursor.getInt(_cursorIndexOfIsTermsAndConditionNotAccepted);
            _tmpIsTermsAndConditionNotAccepted = _tmp_8 != 0;
            _item.setTermsAndConditionNotAccepted(_tmpIsTermsAndConditionNotAccepted);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public PendingUpload get(long itemId, int refreshableId) {
    // Looks up a single upload by its full key; the lookup runs once on the calling thread.
    final String _sql = "SELECT * FROM PendingUpload WHERE item_id = ? AND refreshable_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, itemId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, refreshableId);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfItemId = _cursor.getColumnIndexOrThrow("item_id");
      final int _cursorIndexOfRefreshableId = _cursor.getColumnIndexOrThrow("refreshable_id");
      final int _cursorIndexOfDate = _cursor.getColumnIndexOrThrow("date");
      final int _cursorIndexOfMediaType = _cursor.getColumnIndexOrThrow("media_type");
      final int _cursorIndexOfIsManual = _cursor.getColumnIndexOrThrow("is_manual");
      final int _cursorIndexOfIsForced = _cursor.getColumnIndexOrThrow("is_forced");
      final int _cursorIndexOfIsLargeItem = _cursor.getColumnIndexOrThrow("is_large_item");
      final int _cursorIndexOfIsLowPriority = _cursor.getColumnIndexOrThrow("is_low_priority");
      final int _cursorIndexOfIsFailed = _cursor.getColumnIndexOrThrow("is_failed");
      final int _cursorIndexOfIsServerFull = _cursor.getColumnIndexOrThrow("is_server_full");
      final int _cursorIndexOfIsPauseForced = _cursor.getColumnIndexOrThrow("is_pause_forced");
      final int _cursorIndexOfIsMandatoryEmailNotSet = _cursor.getColumnIndexOrThrow("is_mandatory_email_not_set");
      final int _cursorIndexOfIsTermsAndConditionNotAccepted = _cursor.getColumnIndexOrThrow("is_terms_and_condition_not_accepted");
      final PendingUpload _result;
      // Only the first row is mapped; at most one row can match when the pair is unique.
      if(_cursor.moveToFirst()) {
        _result = new PendingUpload();
        final long _tmpItemId;
        _tmpItemId = _cursor.getLong(_cursorIndexOfItemId);
        _result.setItemId(_tmpItemId);
        final int _tmpRefreshableId;
        _tmpRefreshableId = _cursor.getInt(_cursorIndexOfRefreshableId);
        _result.setRefreshableId(_tmpRefreshableId);
        final long _tmpDate;
        _tmpDate = _cursor.getLong(_cursorIndexOfDate);
        _result.setDate(_tmpDate);
        final String _tmpMediaType;
        _tmpMediaType = _cursor.getString(_cursorIndexOfMediaType);
        _result.setMediaType(_tmpMediaType);
        final boolean _tmpIsManual;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsManual);
        _tmpIsManual = _tmp != 0;
        _result.setManual(_tmpIsManual);
        final boolean _tmpIsForced;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsForced);
        _tmpIsForced = _tmp_1 != 0;
        _result.setForced(_tmpIsForced);
        final boolean _tmpIsLargeItem;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsLargeItem);
        _tmpIsLargeItem = _tmp_2 != 0;
        _result.setLargeItem(_tmpIsLargeItem);
        final boolean _tmpIsLowPriority;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfIsLowPriority);
        _tmpIsLowPriority = _tmp_3 != 0;
        _result.setLowPriority(_tmpIsLowPriority);
        final boolean _tmpIsFailed;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfIsFailed);
        _tmpIsFailed = _tmp_4 != 0;
        _result.setFailed(_tmpIsFailed);
        final boolean _tmpIsServerFull;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfIsServerFull);
        _tmpIsServerFull = _tmp_5 != 0;
        _result.setServerFull(_tmpIsServerFull);
        final boolean _tmpIsPauseForced;
        final int _tmp_6;
        _tmp_6 = _cursor.getInt(_cursorIndexOfIsPauseForced);
        _tmpIsPauseForced = _tmp_6 != 0;
        _result.setPauseForced(_tmpIsPauseForced);
        final boolean _tmpIsMandatoryEmailNotSet;
        final int _tmp_7;
        _tmp_7 = _cursor.getInt(_cursorIndexOfIsMandatoryEmailNotSet);
        _tmpIsMandatoryEmailNotSet = _tmp_7 != 0;
        _result.setMandatoryEmailNotSet(_tmpIsMandatoryEmailNotSet);
        final boolean _tmpIsTermsAndConditionNotAccepted;
        final int _tmp_8;
        _tmp_8 = _cursor.getInt(_cursorIndexOfIsTermsAndConditionNotAccepted);
        _tmpIsTermsAndConditionNotAccepted = _tmp_8 != 0;
        _result.setTermsAndConditionNotAccepted(_tmpIsTermsAndConditionNotAccepted);
      } else {
        // A missing row yields null rather than an exception, so callers must check for it.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      // Both the cursor and the pooled statement are released even if mapping a column throws.
      _statement.release();
    }
  }

  @Override
  public PendingUpload getNext(Boolean[] isForced, Boolean[] isLargeItem) {
    // Builds the SQL at run time, because the number of IN placeholders depends on the lengths of
    // the two arrays.
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // Rows with is_failed, is_mandatory_email_not_set or is_terms_and_condition_not_accepted set
    // to anything other than 0 are never returned; is_server_full and is_pause_forced do not
    // filter, and is_pause_forced only affects order.
    _stringBuilder.append("SELECT * FROM PendingUpload WHERE");
    _stringBuilder.append(" is_failed");
    _stringBuilder.append(" = 0 AND");
    _stringBuilder.append(" is_mandatory_email_not_set");
    _stringBuilder.append(" = 0 AND");
    _stringBuilder.append(" is_terms_and_condition_not_accepted");
    _stringBuilder.append(" = 0 AND");
    _stringBuilder.append(" is_forced");
    _stringBuilder.append(" IN(");
    // One placeholder is added per array element; an empty array leaves `IN()`, which SQLite
    // treats as matching no row, so getNext then returns null.
    final int _inputSize = isForced.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    _stringBuilder.append(" AND");
    _stringBuilder.append(" is_large_item");
    _stringBuilder.append(" IN(");
    final int _inputSize_1 = isLargeItem.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize_1);
    _stringBuilder.append(")");
    // The ordering picks the winner. Pause-forced rows come first, then manual rows, then rows
    // that are not low priority, then the media-type rank below, then the newest date.
    _stringBuilder.append("ORDER BY");
    _stringBuilder.append(" is_pause_forced");
    _stringBuilder.append(" DESC,");
    _stringBuilder.append(" is_manual");
    _stringBuilder.append(" DESC,");
    _stringBuilder.append(" is_low_priority");
    _stringBuilder.append(" ASC,");
    // Ranks picture 0, video 1, audio 2 and file 3. Any other type, or NULL, gives a NULL rank,
    // which SQLite sorts ahead of 0 in ascending order. For example, with all other keys tied, a
    // video dated 100 beats a file dated 200, and between two pictures the one dated 200 wins.
    _stringBuilder.append("CASE media_type WHEN 'picture' THEN 0 WHEN 'video' THEN 1 WHEN 'audio' THEN 2 WHEN 'file' THEN 3 END ASC,");
    _stringBuilder.append(" date");
    // LIMIT 1 keeps only the top-ranked row.
    _stringBuilder.append(" DESC LIMIT 1");
    final String _sql = _stringBuilder.toString();
    // Total parameters equal both array lengths: isForced {true, false} with isLargeItem {false}
    // gives 3, rendered as `is_forced IN(?,?)` and `is_large_item IN(?)`.
    final int _argCount = 0 + _inputSize + _inputSize_1;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Binds isForced into positions 1 to its length, converting true to 1 and false to 0 to match
    // the stored encoding; in the example above, positions 1 and 2 receive 1 and 0.
    for (Boolean _item : isForced) {
      final Integer _tmp;
      // A null element is bound as SQL NULL. `x IN (NULL)` is never true, so a null entry matches
      // no row on its own.
      if (_item == null) {
        _tmp = null;
      } else {
        _tmp = _item ? 1 : 0;
      }
      if (_tmp == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindLong(_argIndex, _tmp);
      }
      _argIndex ++;
    }
    // isLargeItem's placeholders start right after isForced's; in the example, its single value
    // goes to position 3.
    _argIndex = 1 + _inputSize;
    for (Boolean _item_1 : isLargeItem) {
      final Integer _tmp_1;
      if (_item_1 == null) {
        _tmp_1 = null;
      } else {
        _tmp_1 = _item_1 ? 1 : 0;
      }
      if (_tmp_1 == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindLong(_argIndex, _tmp_1);
      }
      _argIndex ++;
    }
    // Runs synchronously on the calling thread; the result reflects the table at this moment and
    // is not observed for later changes.
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfItemId = _cursor.getColumnIndexOrThrow("item_id");
      final int _cursorIndexOfRefreshableId = _cursor.getColumnIndexOrThrow("refreshable_id");
      final int _cursorIndexOfDate = _cursor.getColumnIndexOrThrow("date");
      final int _cursorIndexOfMediaType = _cursor.getColumnIndexOrThrow("media_type");
      final int _cursorIndexOfIsManual = _cursor.getColumnIndexOrThrow("is_manual");
      final int _cursorIndexOfIsForced = _cursor.getColumnIndexOrThrow("is_forced");
      final int _cursorIndexOfIsLargeItem = _cursor.getColumnIndexOrThrow("is_large_item");
      final int _cursorIndexOfIsLowPriority = _cursor.getColumnIndexOrThrow("is_low_priority");
      final int _cursorIndexOfIsFailed = _cursor.getColumnIndexOrThrow("is_failed");
      final int _cursorIndexOfIsServerFull = _cursor.getColumnIndexOrThrow("is_server_full");
      final int _cursorIndexOfIsPauseForced = _cursor.getColumnIndexOrThrow("is_pause_forced");
      final int _cursorIndexOfIsMandatoryEmailNotSet = _cursor.getColumnIndexOrThrow("is_mandatory_email_not_set");
      final int _cursorIndexOfIsTermsAndConditionNotAccepted = _cursor.getColumnIndexOrThrow("is_terms_and_condition_not_accepted");
      final PendingUpload _result;
      // Only the single row that LIMIT 1 allows is read; when no row qualifies, the method returns
      // null.
      if(_cursor.moveToFirst()) {
        _result = new PendingUpload();
        final long _tmpItemId;
        _tmpItemId = _cursor.getLong(_cursorIndexOfItemId);
        _result.setItemId(_tmpItemId);
        final int _tmpRefreshableId;
        _tmpRefreshableId = _cursor.getInt(_cursorIndexOfRefreshableId);
        _result.setRefreshableId(_tmpRefreshableId);
        final long _tmpDate;
        _tmpDate = _cursor.getLong(_cursorIndexOfDate);
        _result.setDate(_tmpDate);
        final String _tmpMediaType;
        _tmpMediaType = _cursor.getString(_cursorIndexOfMediaType);
        _result.setMediaType(_tmpMediaType);
        final boolean _tmpIsManual;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsManual);
        _tmpIsManual = _tmp_2 != 0;
        _result.setManual(_tmpIsManual);
        final boolean _tmpIsForced;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfIsForced);
        _tmpIsForced = _tmp_3 != 0;
        _result.setForced(_tmpIsForced);
        final boolean _tmpIsLargeItem;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfIsLargeItem);
        _tmpIsLargeItem = _tmp_4 != 0;
        _result.setLargeItem(_tmpIsLargeItem);
        final boolean _tmpIsLowPriority;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfIsLowPriority);
        _tmpIsLowPriority = _tmp_5 != 0;
        _result.setLowPriority(_tmpIsLowPriority);
        final boolean _tmpIsFailed;
        final int _tmp_6;
        _tmp_6 = _cursor.getInt(_cursorIndexOfIsFailed);
        _tmpIsFailed = _tmp_6 != 0;
        _result.setFailed(_tmpIsFailed);
        final boolean _tmpIsServerFull;
        final int _tmp_7;
        _tmp_7 = _cursor.getInt(_cursorIndexOfIsServerFull);
        _tmpIsServerFull = _tmp_7 != 0;
        _result.setServerFull(_tmpIsServerFull);
        final boolean _tmpIsPauseForced;
        final int _tmp_8;
        _tmp_8 = _cursor.getInt(_cursorIndexOfIsPauseForced);
        _tmpIsPauseForced = _tmp_8 != 0;
        _result.setPauseForced(_tmpIsPauseForced);
        final boolean _tmpIsMandatoryEmailNotSet;
        final int _tmp_9;
        _tmp_9 = _cursor.getInt(_cursorIndexOfIsMandatoryEmailNotSet);
        _tmpIsMandatoryEmailNotSet = _tmp_9 != 0;
        _result.setMandatoryEmailNotSet(_tmpIsMandatoryEmailNotSet);
        final boolean _tmpIsTermsAndConditionNotAccepted;
        final int _tmp_10;
        _tmp_10 = _cursor.getInt(_cursorIndexOfIsTermsAndConditionNotAccepted);
        _tmpIsTermsAndConditionNotAccepted = _tmp_10 != 0;
        _result.setTermsAndConditionNotAccepted(_tmpIsTermsAndConditionNotAccepted);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      // The statement is released here in the finally block, since this read holds nothing beyond
      // the call.
      _statement.release();
    }
  }
}
