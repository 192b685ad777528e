/*
 * Wraps the pending-upload DAO from the app database in a process-wide singleton that fulfils the
 * generic pending-transfer repository contract for uploads. Reads, writes and the restore calls go
 * straight to the DAO. Count and list queries are exposed as RxJava observables.
 * getTransferPendingInfo turns each emitted list into a summary of its size, the next item and the
 * DAO's failed and blocked flags. Callers obtain the repository only through getInstance.
 */
package com.gallavio.transfer.upload;

import android.content.Context;

import com.gallavio.client.controller.Controller;
import com.gallavio.client.controller.ItemInfo;
import com.gallavio.client.refreshable.RefreshablePluginManager;
import com.gallavio.room.AppDatabase;
import com.gallavio.transfer.PendingTransferRepository;
import com.gallavio.transfer.TransferPendingInfo;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

/**
 * Singleton repository for persisting and retrieving pending uploads.
 */
public class PendingUploadRepository implements PendingTransferRepository<PendingUpload> {

    /**
     * Created lazily by getInstance and then kept for the life of the process along with the DAO
     * it wraps.
     */
    private static PendingUploadRepository instance;
    private final PendingUploadDao pendingUploadDao;

    /**
     * Synchronized so that concurrent first calls build only one instance. The application context
     * is used so the singleton does not hold an Activity, and later calls ignore the context they
     * pass.
     */
    public static synchronized PendingUploadRepository getInstance(Context context) {
        if (instance == null) {
            instance = new PendingUploadRepository(context.getApplicationContext());
        }
        return instance;
    }

    private PendingUploadRepository(Context context) {
        AppDatabase appDatabase = AppDatabase.getInstance(context);
        pendingUploadDao = appDatabase.pendingUploadDao();
    }

    public PendingUpload get(long itemId, int refreshablePluginId) {
        return pendingUploadDao.get(itemId, refreshablePluginId);
    }

    /**
     * Runs the same DAO query as get and keeps only whether a row came back for this item and
     * plugin pair.
     */
    public boolean contains(long itemId, int refreshablePluginId) {
        return pendingUploadDao.get(itemId, refreshablePluginId) != null;
    }

    /**
     * @return an observable of the count of pending uploads, emitting only when the count changes
     */
    public Observable<Integer> getCount() {
        // Consecutive equal counts are dropped, so a DAO sequence 3, 3, 4 reaches subscribers as 3
        // then 4.
        return pendingUploadDao.getCount().toObservable().distinctUntilChanged();
    }

    /**
     * @param refreshablePluginId the plugin id.
     * @return an observable of the count of pending uploads for the given plugin, emitting only
     * when the count changes
     */
    public Observable<Integer> getCount(int refreshablePluginId) {
        return pendingUploadDao.getCount(refreshablePluginId).toObservable().distinctUntilChanged();
    }

    /**
     * @return an observable list of pending uploads
     */
    @Override
    public Observable<List<PendingUpload>> getAll() {
        // Unlike the count streams, there is no distinctUntilChanged here, so every list the DAO
        // emits reaches getTransferPendingInfo.
        return pendingUploadDao.getAllDistinct().toObservable();
    }

    /**
     * @return an observable of the generic upload details, recomputed on the io scheduler each
     * time the list of pending uploads is emitted
     */
    public Observable<TransferPendingInfo<ItemInfo>> getTransferPendingInfo() {
        // observeOn moves the mapping to the io scheduler because each mapping runs several more
        // synchronous DAO queries.
        return getAll()
                .observeOn(Schedulers.io())
                .map(this::getTransferPendingInfo);
    }

    private TransferPendingInfo<ItemInfo> getTransferPendingInfo(List<PendingUpload> pendingUploads) {
        // Only the count comes from the emitted list. The next item and the four flags are queried
        // again here, so they reflect the database at mapping time rather than when the list was
        // emitted.
        return new TransferPendingInfo<>(pendingUploads.size(),
                getNextItemInfo(),
                pendingUploadDao.hasServerFullUploads(),
                pendingUploadDao.hasFailedUploads(),
                pendingUploadDao.hasTermsAndConditionNotAcceptedUploads(),
                pendingUploadDao.hasMandatoryEmailNotSetUploads());
    }

    /**
     * Returns ItemInfo.NO_ITEM_INFO when getNext finds nothing. Otherwise it looks up the next
     * upload's plugin through the controller's plugin manager to build the ItemInfo.
     */
    private ItemInfo getNextItemInfo() {
        PendingUpload next = getNext();

        ItemInfo itemInfo = ItemInfo.NO_ITEM_INFO;
        if (next != null) {
            RefreshablePluginManager refreshablePluginManager = Controller.getInstance().getRefreshablePluginManager();
            itemInfo = ItemInfo.from(next.getItemId(),
                    refreshablePluginManager.getRefreshablePlugin(next.getRefreshableId()));
        }
        return itemInfo;
    }

    /**
     * @return the next pending upload
     */
    @Override
    public PendingUpload getNext() {
        return pendingUploadDao.getNext();
    }

    /**
     * @return the next small pending upload
     */
    @Override
    public PendingUpload getNextSmall() {
        return pendingUploadDao.getNextSmall();
    }

    /**
     * @return the next forced pending upload
     */
    @Override
    public PendingUpload getNextForced() {
        return pendingUploadDao.getNextForced();
    }

    @Override
    public boolean hasFailedTransfers() {
        return pendingUploadDao.hasFailedUploads();
    }

    @Override
    public boolean hasBlockedTransfers() {
        // In this repository, a blocked upload is one flagged server-full. Uploads held back for
        // missing service conditions are reported by the next method instead.
        return pendingUploadDao.hasServerFullUploads();
    }

    @Override
    public boolean hasBlockedTransfersDueToMissingServiceCondition() {
        // Either missing condition is enough to return true.
        return pendingUploadDao.hasTermsAndConditionNotAcceptedUploads()
                || pendingUploadDao.hasMandatoryEmailNotSetUploads();
    }

    @Override
    public void restoreFailedTransfers() {
        pendingUploadDao.restoreFailedUploads();
    }

    @Override
    public void restoreBlockedTransfers() {
        pendingUploadDao.restoreServerFullUploads();
    }

    @Override
    public void restoreBlockedTransfersDueToMissingServiceCondition() {
        // Restores both kinds, matching the two flags that
        // hasBlockedTransfersDueToMissingServiceCondition checks.
        pendingUploadDao.restoreMandatoryEmailNotSetUploads();
        pendingUploadDao.restoreTermsAndConditionNotAcceptedUploads();
    }

    public void insert(PendingUpload pendingUpload) {
        pendingUploadDao.insert(pendingUpload);
    }

    public void insertAll(Iterable<PendingUpload> pendingUploads) {
        pendingUploadDao.insertAll(pendingUploads);
    }

    @Override
    public void update(PendingUpload pendingUpload) {
        pendingUploadDao.update(pendingUpload);
    }

    @Override
    public void delete(PendingUpload pendingUpload) {
        pendingUploadDao.delete(pendingUpload);
    }

    public void deleteAll(Iterable<PendingUpload> pendingUpload) {
        pendingUploadDao.deleteAll(pendingUpload);
    }

    public void deleteAll() {
        // Removes every pending upload, unlike the overload above that removes only the given
        // rows.
        pendingUploadDao.deleteAll();
    }
}
