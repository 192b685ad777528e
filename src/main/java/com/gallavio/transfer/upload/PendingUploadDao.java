/*
 * Room data access object for the pending-upload queue. Abstract query methods are generated by
 * Room, and concrete helpers build on them. The helpers give a de-duplicated list stream, three
 * next-item pickers that share one parameterised selection query, boolean checks over the
 * blocking-state counts, and bulk restores that clear each blocking flag. Inserts and updates
 * replace on key conflict.
 */
package com.gallavio.transfer.upload;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import io.reactivex.Flowable;

import java.util.List;

@Dao
public abstract class PendingUploadDao {

    /**
     * Room returns null when no row has this key pair.
     */
    @Query("SELECT * FROM PendingUpload WHERE item_id = :itemId AND refreshable_id = :refreshableId")
    public abstract PendingUpload get(long itemId, int refreshableId);


    @Query("SELECT COUNT(*) FROM PendingUpload")
    public abstract Flowable<Integer> getCount();

    /**
     * Kept protected so callers use getAllDistinct instead of the raw stream.
     */
    @Deprecated
    @Query("SELECT * FROM PendingUpload")
    protected abstract Flowable<List<PendingUpload>> getAll();

    /**
     * Room re-emits the list after any write to the table. distinctUntilChanged compares lists
     * element by element with PendingUpload.equals, so an emission is dropped only when every
     * column of every row is unchanged.
     */
    public Flowable<List<PendingUpload>> getAllDistinct() {
        return getAll().distinctUntilChanged();
    }

    /**
     * Passing both true and false for each filter means the forced and large-item columns do not
     * restrict the result.
     */
    public PendingUpload getNext() {
        return getNext(new Boolean[]{true, false}, new Boolean[]{true, false});
    }

    /**
     * largeItems {false} keeps only rows with is_large_item = 0, whether forced or not.
     */
    public PendingUpload getNextSmall() {
        return getNext(new Boolean[]{true, false}, new Boolean[]{false});
    }

    /**
     * forced {true} keeps only forced rows of any size.
     */
    public PendingUpload getNextForced() {
        return getNext(new Boolean[]{true}, new Boolean[]{true, false});
    }

    /**
     * Skips failed, email-blocked and terms-blocked rows, but not server-full ones. It then ranks
     * pause-forced first, then manual, then normal before low priority, then media type, then
     * newest date. LIMIT 1 returns the top row, or null when nothing matches.
     */
    @Query("SELECT * FROM PendingUpload " +
            "WHERE is_failed = 0 " +
            "AND is_mandatory_email_not_set = 0 " +
            "AND is_terms_and_condition_not_accepted = 0 " +
            "AND is_forced IN(:forced) " +
            "AND is_large_item IN(:largeItems)" +
            "ORDER BY is_pause_forced DESC, " +
            "is_manual DESC, " +
            "is_low_priority ASC," +
            "CASE media_type WHEN 'picture' THEN 0 WHEN 'video' THEN 1 WHEN 'audio' THEN 2 WHEN 'file' THEN 3 END ASC, " +
            "date DESC LIMIT 1")
    public abstract PendingUpload getNext(Boolean[] forced, Boolean[] largeItems);

    /**
     * The count methods run synchronously, so callers must stay off the main thread.
     */
    @Query("SELECT COUNT(*) FROM PendingUpload WHERE is_failed = 1")
    public abstract Integer getFailedCount();

    @Query("SELECT COUNT(*) FROM PendingUpload WHERE is_server_full = 1")
    public abstract Integer getServerFullCount();

    @Query("SELECT COUNT(*) FROM PendingUpload WHERE is_terms_and_condition_not_accepted = 1")
    public abstract Integer getTermsAndConditionNotAcceptedCount();

    @Query("SELECT COUNT(*) FROM PendingUpload WHERE is_mandatory_email_not_set = 1")
    public abstract Integer getMandatoryEmailNotSetCount();


    /**
     * Per-plugin variant of the count stream, for example to badge a single plugin.
     */
    @Query("SELECT COUNT(*) FROM PendingUpload where refreshable_id =:refreshablePluginId")
    public abstract Flowable<Integer> getCount(int refreshablePluginId);

    /**
     * The has* helpers turn each blocking count into true when at least one row has the flag.
     */
    public boolean hasFailedUploads() {
        return getFailedCount() > 0;
    }

    public boolean hasServerFullUploads() {
        return getServerFullCount() > 0;
    }

    public boolean hasTermsAndConditionNotAcceptedUploads() {
        return getTermsAndConditionNotAcceptedCount() > 0;
    }

    public boolean hasMandatoryEmailNotSetUploads() {
        return getMandatoryEmailNotSetCount() > 0;
    }

    /**
     * The restore methods clear one flag on every row at once. After this, formerly failed rows
     * can be picked by getNext again.
     */
    @Query("UPDATE PendingUpload SET is_failed = 0 WHERE is_failed = 1")
    public abstract void restoreFailedUploads();

    @Query("UPDATE PendingUpload SET is_server_full = 0 WHERE is_server_full = 1")
    public abstract void restoreServerFullUploads();

    @Query("UPDATE PendingUpload SET is_terms_and_condition_not_accepted = 0 WHERE is_terms_and_condition_not_accepted = 1")
    public abstract void restoreTermsAndConditionNotAcceptedUploads();

    @Query("UPDATE PendingUpload SET is_mandatory_email_not_set = 0 WHERE is_mandatory_email_not_set = 1")
    public abstract void restoreMandatoryEmailNotSetUploads();

    /**
     * REPLACE deletes any existing row with the same (item_id, refreshable_id) and writes the new
     * one, so re-queuing resets every flag to the new object's values.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract void insert(PendingUpload pendingUpload);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract void insertAll(Iterable<PendingUpload> pendingUploads);

    /**
     * Updates match rows by primary key; REPLACE resolves any constraint conflict by overwriting.
     */
    @Update(onConflict = OnConflictStrategy.REPLACE)
    public abstract void update(PendingUpload pendingUpload);

    @Update(onConflict = OnConflictStrategy.REPLACE)
    public abstract void updateAll(Iterable<PendingUpload> pendingUploads);

    @Delete
    public abstract void delete(PendingUpload pendingUpload);

    @Delete
    public abstract void deleteAll(Iterable<PendingUpload> pendingUploads);

    /**
     * Removes every queued upload for all plugins.
     */
    @Query("DELETE FROM PendingUpload")
    public abstract void deleteAll();

}
