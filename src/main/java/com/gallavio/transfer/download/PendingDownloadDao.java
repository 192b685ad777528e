/*
 * Keeps the queue of pending downloads in the PendingDownload table through Room. The three
 * getNext variants all run one query and differ only in which is_forced and is_large_item values
 * they allow, so the queue order lives in that query alone. Rows that fail or meet a full device
 * are flagged rather than deleted, and can be counted and put back with the restore calls.
 * getCount and getAllDistinct return Flowables, so observers get new values as the table changes.
 */
package com.gallavio.transfer.download;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import io.reactivex.Flowable;

import java.util.List;

/**
 * Room DAO for PendingDownload rows, the download twin of PendingUploadDao.
 */
@Dao
public abstract class PendingDownloadDao {

    /**
     * Rows are matched on the item id and the refreshable id together; Room returns null when no
     * row matches.
     */
    @Query("SELECT * FROM PendingDownload WHERE item_id = :itemId AND refreshable_id = :refreshableId")
    public abstract PendingDownload get(long itemId, int refreshableId);

    @Query("SELECT COUNT(*) FROM PendingDownload")
    public abstract Flowable<Integer> getCount();

    /**
     * Kept protected so callers go through getAllDistinct.
     */
    @Query("SELECT * FROM PendingDownload")
    protected abstract Flowable<List<PendingDownload>> getAll();

    /**
     * distinctUntilChanged drops a list that equals the one before it by List.equals, which
     * compares the rows with their own equals method.
     */
    public Flowable<List<PendingDownload>> getAllDistinct() {
        return getAll().distinctUntilChanged();
    }

    /**
     * Both values are allowed for each filter, so this picks from every row that has not failed.
     */
    public PendingDownload getNext() {
        return getNext(new Boolean[]{true, false}, new Boolean[]{true, false});
    }

    /**
     * Only rows with is_large_item false can be picked, forced or not.
     */
    public PendingDownload getNextSmall() {
        return getNext(new Boolean[]{true, false}, new Boolean[]{false});
    }

    /**
     * Only forced rows can be picked, large or not.
     */
    public PendingDownload getNextForced() {
        return getNext(new Boolean[]{true}, new Boolean[]{true, false});
    }

    /**
     * Failed rows are skipped. Order: pause-forced first, then manual, then newest.
     */
    @Query("SELECT * FROM PendingDownload " +
            "WHERE is_failed = 0 " +
            "AND is_forced IN(:forced) " +
            "AND is_large_item IN(:largeItems) " +
            "ORDER BY is_pause_forced DESC, " +
            "is_manual DESC, " +
            "date DESC LIMIT 1")
    public abstract PendingDownload getNext(Boolean[] forced, Boolean[] largeItems);

    @Query("SELECT COUNT(*) FROM PendingDownload WHERE is_failed = 1")
    public abstract Integer getFailedCount();

    @Query("SELECT COUNT(*) FROM PendingDownload WHERE is_device_full = 1")
    public abstract Integer getDeviceFullCount();

    /**
     * Runs a blocking count query, so it belongs off the main thread, as Room requires of
     * non-reactive queries.
     */
    public boolean hasFailedDownloads() {
        return getFailedCount() > 0;
    }

    public boolean hasDeviceFullDownloads() {
        return getDeviceFullCount() > 0;
    }

    /**
     * Clearing is_failed makes these rows eligible for getNext again.
     */
    @Query("UPDATE PendingDownload SET is_failed = 0 WHERE is_failed = 1")
    public abstract void restoreFailedDownloads();

    @Query("UPDATE PendingDownload SET is_device_full = 0 WHERE is_device_full = 1")
    public abstract void restoreDeviceFullDownloads();

    /**
     * A row that clashes on a key with a stored row replaces it rather than failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract void insert(PendingDownload pendingDownload);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract void insertAll(Iterable<PendingDownload> pendingDownloads);

    @Update(onConflict = OnConflictStrategy.REPLACE)
    public abstract void update(PendingDownload pendingDownload);

    @Delete
    public abstract void delete(PendingDownload pendingDownload);

    @Delete
    public abstract void deleteAll(Iterable<PendingDownload> pendingDownloads);

    /**
     * Unlike the overload above, this one empties the table.
     */
    @Query("DELETE FROM PendingDownload")
    public abstract void deleteAll();
}
