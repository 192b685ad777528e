/*
 * Stores one queued download as a Room row keyed by item and refreshable plugin, with flags for
 * how it was queued and why it waits. Room reads and writes the private fields through the getter
 * and setter pairs. The PendingTransfer storage-full accessors map onto the device-full column,
 * while the e-mail and terms accessors hold nothing, so setting them has no effect and reading
 * them gives false. equals and hashCode cover the same columns, so rows that are equal also hash
 * alike.
 */
package com.gallavio.transfer.download;

import androidx.room.ColumnInfo;
import androidx.room.Entity;

import com.gallavio.transfer.PendingTransfer;

/**
 * Composite key: one row per item per refreshable plugin, as for uploads. Downloads never wait for
 * an e-mail or a terms acceptance, so those two flags are always false and have no column.
 */
@Entity(primaryKeys = {"item_id", "refreshable_id"})
public class PendingDownload implements PendingTransfer {

    @ColumnInfo(name = "item_id")
    private long itemId;
    @ColumnInfo(name = "refreshable_id")
    private int refreshableId;
    // Creation time in milliseconds; getNext orders by it descending.
    @ColumnInfo(name = "date")
    private long date;

    @ColumnInfo(name = "is_manual")
    private boolean isManual;
    @ColumnInfo(name = "is_forced")
    private boolean isForced;
    @ColumnInfo(name = "is_large_item")
    private boolean isLargeItem;
    @ColumnInfo(name = "is_failed")
    private boolean isFailed;
    // For downloads, storage full means the device is full.
    @ColumnInfo(name = "is_device_full")
    private boolean isDeviceFull;
    @ColumnInfo(name = "is_pause_forced")
    private boolean isPauseForced;
    // Directory chosen by the user when saving; empty or null means the media type's default.
    @ColumnInfo(name = "forced_directory")
    private String forcedDirectory;

    public long getItemId() {
        return itemId;
    }

    public void setItemId(long itemId) {
        this.itemId = itemId;
    }

    public int getRefreshableId() {
        return refreshableId;
    }

    public void setRefreshableId(int refreshableId) {
        this.refreshableId = refreshableId;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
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

    public boolean isFailed() {
        return isFailed;
    }

    @Override
    public void setFailed(boolean failed) {
        isFailed = failed;
    }

    public boolean isDeviceFull() {
        return isDeviceFull;
    }

    public void setDeviceFull(boolean deviceFull) {
        isDeviceFull = deviceFull;
    }

    // Lets code that only knows PendingTransfer read the device-full column; it holds no value of
    // its own.
    @Override
    public boolean isStorageFull() {
        return isDeviceFull();
    }

    // Writes through to the device-full column, so the two stay one value.
    @Override
    public void setStorageFull(boolean storageFull) {
        setDeviceFull(storageFull);
    }

    @Override
    public boolean isPauseForced() {
        return isPauseForced;
    }

    public void setPauseForced(boolean pauseForced) {
        isPauseForced = pauseForced;
    }

    public String getForcedDirectory() {
        return forcedDirectory;
    }

    public void setForcedDirectory(String forcedDirectory) {
        this.forcedDirectory = forcedDirectory;
    }

    @Override
    public boolean isMandatoryEmailNotSet() {
        return false;
    }

    // Keeps nothing: with no column to hold it, the value is dropped and isMandatoryEmailNotSet
    // still returns false.
    @Override
    public void setMandatoryEmailNotSet(boolean mandatoryEmailNotSet) {
    }

    @Override
    public boolean isTermsAndConditionNotAccepted() {
        return false;
    }

    // Keeps nothing, so isTermsAndConditionNotAccepted still returns false after any call.
    @Override
    public void setTermsAndConditionNotAccepted(boolean termsAndConditionNotAccepted) {
    }

    // Compares every column, so getAllDistinct emits when only a flag changes.
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing classes rather than using instanceof means an instance of a subclass never
        // equals a PendingDownload.
        if (o == null || getClass() != o.getClass()) return false;

        PendingDownload that = (PendingDownload) o;

        if (itemId != that.itemId) return false;
        if (refreshableId != that.refreshableId) return false;
        if (date != that.date) return false;
        if (isManual != that.isManual) return false;
        if (isForced != that.isForced) return false;
        if (isLargeItem != that.isLargeItem) return false;
        if (isFailed != that.isFailed) return false;
        if (isDeviceFull != that.isDeviceFull) return false;
        if (isPauseForced != that.isPauseForced) return false;
        // Two null directories count as equal, but a null and an empty directory do not, even
        // though both mean the media type's default.
        return forcedDirectory != null ? forcedDirectory.equals(that.forcedDirectory) : that.forcedDirectory == null;
    }

    @Override
    public int hashCode() {
        // Folds the high 32 bits of the long into the low ones before the cast; for example,
        // itemId 1L << 32 gives 0x100000001, which casts to 1.
        int result = (int) (itemId ^ (itemId >>> 32));
        // Each column is mixed in by multiplying the result so far by 31, and each boolean adds 1
        // or 0.
        result = 31 * result + refreshableId;
        result = 31 * result + (int) (date ^ (date >>> 32));
        result = 31 * result + (isManual ? 1 : 0);
        result = 31 * result + (isForced ? 1 : 0);
        result = 31 * result + (isLargeItem ? 1 : 0);
        result = 31 * result + (isFailed ? 1 : 0);
        result = 31 * result + (isDeviceFull ? 1 : 0);
        result = 31 * result + (isPauseForced ? 1 : 0);
        // A null directory adds 0, in line with equals treating two nulls as equal.
        result = 31 * result + (forcedDirectory != null ? forcedDirectory.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // The directory is quoted, so an empty one prints as forcedDirectory='' and a null one as
        // forcedDirectory='null'.
        return "PendingDownload{" +
                "itemId=" + itemId +
                ", refreshableId=" + refreshableId +
                ", date=" + date +
                ", isManual=" + isManual +
                ", isForced=" + isForced +
                ", isLargeItem=" + isLargeItem +
                ", isFailed=" + isFailed +
                ", isDeviceFull=" + isDeviceFull +
                ", isPauseForced=" + isPauseForced +
                ", forcedDirectory='" + forcedDirectory + '\'' +
                '}';
    }
}
