/*
 * Room entity for one queued upload of one item to one refreshable plugin. It holds the scheduling
 * attributes (manual, forced, large, low priority, pause-forced, media type, date) that
 * PendingUploadDao's getNext filters and sorts on. It also holds the blocking states (failed,
 * server full, email not set, terms not accepted) that the DAO counts and clears in bulk. It maps
 * the generic storage-full notion of PendingTransfer onto its server-full column. equals and
 * hashCode cover every column, which is what makes the DAO's distinct list stream react to flag
 * changes.
 */
package com.gallavio.transfer.upload;

import androidx.room.ColumnInfo;
import androidx.room.Entity;

import com.gallavio.transfer.PendingTransfer;

/**
 * The composite key allows one row per item per plugin. With the DAO's REPLACE inserts, queuing
 * the same pair again overwrites the old row and its flags.
 */
@Entity(primaryKeys = {"item_id", "refreshable_id"})
public class PendingUpload implements PendingTransfer {

    @ColumnInfo(name = "item_id")
    private long itemId;
    @ColumnInfo(name = "refreshable_id")
    private int refreshableId;
    // Item creation time in milliseconds, or the enqueue time when the item has none. getNext
    // prefers larger values, so the newest items go first among otherwise equal rows.
    @ColumnInfo(name = "date")
    private long date;
    // getNext ranks 'picture', 'video', 'audio' and 'file' as 0 to 3. Any other value makes the
    // CASE yield NULL, which SQLite sorts ahead of those in ascending order.
    @ColumnInfo(name = "media_type")
    private String mediaType;

    // Manual rows sort before automatic ones in getNext, after pause-forced ones.
    @ColumnInfo(name = "is_manual")
    private boolean isManual;
    // getNextForced returns only rows with this set. getNext and getNextSmall accept either value.
    @ColumnInfo(name = "is_forced")
    private boolean isForced;
    // Set by the factory when the size exceeds the configured threshold. getNextSmall returns only
    // rows where this is false.
    @ColumnInfo(name = "is_large_item")
    private boolean isLargeItem;
    // Low-priority rows sort after normal ones among equal pause-forced and manual values.
    @ColumnInfo(name = "is_low_priority")
    private boolean isLowPriority;
    // Failed rows are skipped by getNext until restoreFailedUploads clears the flag.
    @ColumnInfo(name = "is_failed")
    private boolean isFailed;
    // getNext does not filter on this flag. It is only counted and cleared in bulk by the DAO.
    @ColumnInfo(name = "is_server_full")
    private boolean isServerFull;
    // The highest sort key in getNext: any pause-forced row is picked before all others.
    @ColumnInfo(name = "is_pause_forced")
    private boolean isPauseForced;
    // This flag and the terms flag both exclude the row from getNext while set.
    @ColumnInfo(name = "is_mandatory_email_not_set")
    private boolean isMandatoryEmailNotSet;
    @ColumnInfo(name = "is_terms_and_condition_not_accepted")
    private boolean isTermsAndConditionNotAccepted;

    public long getItemId() {
        return itemId;
    }

    public void setItemId(long itemId) {
        this.itemId = itemId;
    }

    public int getRefreshableId() {
        return refreshableId;
    }

    public void setRefreshableId(int refreshablePluginId) {
        this.refreshableId = refreshablePluginId;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public String getMediaType() {
        return mediaType;
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    public boolean isManual() {
        return isManual;
    }

    public void setManual(boolean manual) {
        isManual = manual;
    }

    @Override
    public boolean isForced() {
        return isForced;
    }

    public void setForced(boolean forced) {
        isForced = forced;
    }

    public boolean isLargeItem() {
        return isLargeItem;
    }

    public void setLargeItem(boolean largeItem) {
        isLargeItem = largeItem;
    }

    public boolean isLowPriority() {
        return isLowPriority;
    }

    public void setLowPriority(boolean lowPriority) {
        isLowPriority = lowPriority;
    }

    public boolean isFailed() {
        return isFailed;
    }

    @Override
    public void setFailed(boolean failed) {
        isFailed = failed;
    }

    // The generic storage-full state of the interface is stored in the server-full column for
    // uploads.
    @Override
    public boolean isStorageFull() {
        return isServerFull();
    }

    @Override
    public void setStorageFull(boolean isStorageFull) {
        setServerFull(isStorageFull);
    }

    @Override
    public void setMandatoryEmailNotSet(boolean isMandatoryEmailNotSet) {
        this.isMandatoryEmailNotSet = isMandatoryEmailNotSet;
    }

    @Override
    public boolean isMandatoryEmailNotSet() {
        return isMandatoryEmailNotSet;
    }

    @Override
    public void setTermsAndConditionNotAccepted(boolean isTermsAndConditionNotAccepted) {
        this.isTermsAndConditionNotAccepted = isTermsAndConditionNotAccepted;
    }

    @Override
    public boolean isTermsAndConditionNotAccepted() {
        return isTermsAndConditionNotAccepted;
    }

    public boolean isServerFull() {
        return isServerFull;
    }

    public void setServerFull(boolean serverFull) {
        isServerFull = serverFull;
    }

    @Override
    public boolean isPauseForced() {
        return isPauseForced;
    }

    public void setPauseForced(boolean pauseForced) {
        isPauseForced = pauseForced;
    }

    // Compares every column, not just the key. Two rows for the same item that differ only in a
    // flag are therefore unequal, which lets the DAO's distinct list re-emit when a flag changes.
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PendingUpload that = (PendingUpload) o;

        if (itemId != that.itemId) return false;
        if (refreshableId != that.refreshableId) return false;
        if (date != that.date) return false;
        if (isManual != that.isManual) return false;
        if (isForced != that.isForced) return false;
        if (isLargeItem != that.isLargeItem) return false;
        if (isLowPriority != that.isLowPriority) return false;
        if (isFailed != that.isFailed) return false;
        if (isServerFull != that.isServerFull) return false;
        if (isPauseForced != that.isPauseForced) return false;
        if (isMandatoryEmailNotSet != that.isMandatoryEmailNotSet) return false;
        if (isTermsAndConditionNotAccepted != that.isTermsAndConditionNotAccepted) return false;
        return mediaType != null ? mediaType.equals(that.mediaType) : that.mediaType == null;
    }

    @Override
    public int hashCode() {
        // Each long is folded into an int with x ^ (x >>> 32), and each boolean adds 1 or 0.
        // Hashing uses the same fields equals compares, so equal objects get equal hashes.
        int result = (int) (itemId ^ (itemId >>> 32));
        result = 31 * result + refreshableId;
        result = 31 * result + (int) (date ^ (date >>> 32));
        result = 31 * result + (mediaType != null ? mediaType.hashCode() : 0);
        result = 31 * result + (isManual ? 1 : 0);
        result = 31 * result + (isForced ? 1 : 0);
        result = 31 * result + (isLargeItem ? 1 : 0);
        result = 31 * result + (isLowPriority ? 1 : 0);
        result = 31 * result + (isFailed ? 1 : 0);
        result = 31 * result + (isServerFull ? 1 : 0);
        result = 31 * result + (isPauseForced ? 1 : 0);
        result = 31 * result + (isMandatoryEmailNotSet ? 1 : 0);
        result = 31 * result + (isTermsAndConditionNotAccepted ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        return "PendingUpload{" +
                "itemId=" + itemId +
                ", refreshableId=" + refreshableId +
                ", date=" + date +
                ", mediaType='" + mediaType + '\'' +
                ", isManual=" + isManual +
                ", isForced=" + isForced +
                ", isLargeItem=" + isLargeItem +
                ", isLowPriority=" + isLowPriority +
                ", isFailed=" + isFailed +
                ", isServerFull=" + isServerFull +
                ", isPauseForced=" + isPauseForced +
                ", isMandatoryEmailNotSet=" + isMandatoryEmailNotSet +
                ", isTermsAndConditionNotAccepted=" + isTermsAndConditionNotAccepted +
                '}';
    }
}
