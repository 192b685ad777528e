/*
 * Keeps a single shared repository over the Room pending-download table and adapts it to the
 * generic pending-transfer interface used by the transfer engine. Most calls pass straight to the
 * DAO. Counts and the full list are exposed as observables that re-emit when the table changes.
 * getTransferPendingInfo turns each emitted list into a summary by running further blocking
 * queries for the next item and the failed and device-full flags. Downloads have no
 * missing-service-condition state, so that query always answers false and its restore does
 * nothing.
 */
package com.gallavio.transfer.download;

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

public class PendingDownloadRepository implements PendingTransferRepository<PendingDownload> {

    /**
     * Created lazily by getInstance and then shared by every caller in the process.
     */
    private static PendingDownloadRepository instance;
    private final AppDatabase appDatabase;
    private final PendingDownloadDao pendingDownloadDao;

    /**
     * synchronized, so two threads calling at the same time cannot build two instances. Only the
     * application context is stored, because the instance outlives any Activity or Service that
     * first asks for it.
     */
    public static synchronized PendingDownloadRepository getInstance(Context context) {
        if (instance == null) {
            instance = new PendingDownloadRepository(context.getApplicationContext());
        }
        return instance;
    }

    private PendingDownloadRepository(Context context) {
        appDatabase = AppDatabase.getInstance(context);
        pendingDownloadDao = appDatabase.pendingDownloadDao();
    }

    public PendingDownload get(long itemId, int refreshablePluginId) {
        return pendingDownloadDao.get(itemId, refreshablePluginId);
    }

    /**
     * Fetches the whole row and reports whether the (item, plugin) key pair has one. This is the
     * same query as get.
     */
    public boolean contains(long itemId, int refreshablePluginId) {
        PendingDownload pendingDownload = pendingDownloadDao.get(itemId, refreshablePluginId);
        return pendingDownload != null;
    }

    public Observable<Integer> getCount() {
        // The DAO flowable emits again on any table write even when the count is unchanged.
        // distinctUntilChanged drops those repeats, so a sequence of 3, 3, 4 reaches subscribers
        // as 3, 4.
        return pendingDownloadDao.getCount().toObservable().distinctUntilChanged();
    }

    @Override
    public Observable<List<PendingDownload>> getAll() {
        return pendingDownloadDao.getAllDistinct().toObservable();
    }

    public Observable<TransferPendingInfo<ItemInfo>> getTransferPendingInfo() {
        // The mapping step runs blocking DAO queries for each emitted list.
        // observeOn(Schedulers.io()) moves that work off the thread that delivers Room's emission.
        return getAll().observeOn(Schedulers.io()).map(this::getTransferPendingInfo);
    }

    /**
     * The pending count is the size of the emitted list. The next item and the two flags come from
     * separate queries made at mapping time. The last two constructor arguments are always false.
     */
    private TransferPendingInfo<ItemInfo> getTransferPendingInfo(List<PendingDownload> pendingDownloads) {
        return new TransferPendingInfo<>(
                pendingDownloads.size(),
                getNextItemInfo(),
                pendingDownloadDao.hasDeviceFullDownloads(),
                pendingDownloadDao.hasFailedDownloads(),
                false,
                false);
    }

    private ItemInfo getNextItemInfo() {
        // Uses the same ordering the engine uses when it picks the next download.
        PendingDownload nextPendingDownload = getNext();
        if (nextPendingDownload != null) {
            // Resolves the plugin through the global Controller so that ItemInfo carries the
            // plugin object rather than only its id.
            RefreshablePluginManager refreshablePluginManager = Controller.getInstance().getRefreshablePluginManager();
            return ItemInfo.from(nextPendingDownload.getItemId(),
                    refreshablePluginManager.getRefreshablePlugin(nextPendingDownload.getRefreshableId()));
        }
        // An empty queue yields the NO_ITEM_INFO sentinel instead of null, so consumers of the
        // summary need no null check.
        return ItemInfo.NO_ITEM_INFO;
    }

    @Override
    public PendingDownload getNext() {
        return pendingDownloadDao.getNext();
    }

    @Override
    public PendingDownload getNextSmall() {
        return pendingDownloadDao.getNextSmall();
    }

    @Override
    public PendingDownload getNextForced() {
        return pendingDownloadDao.getNextForced();
    }

    @Override
    public boolean hasFailedTransfers() {
        return pendingDownloadDao.hasFailedDownloads();
    }

    @Override
    public boolean hasBlockedTransfers() {
        // For downloads, "blocked" means marked device full.
        return pendingDownloadDao.hasDeviceFullDownloads();
    }

    @Override
    public boolean hasBlockedTransfersDueToMissingServiceCondition() {
        // Downloads are never held back for a service condition, so this is constant.
        return false;
    }

    @Override
    public void restoreFailedTransfers() {
        pendingDownloadDao.restoreFailedDownloads();
    }

    @Override
    public void restoreBlockedTransfers() {
        pendingDownloadDao.restoreDeviceFullDownloads();
    }

    @Override
    public void restoreBlockedTransfersDueToMissingServiceCondition() {
    }

    public void insert(PendingDownload pendingDownload) {
        pendingDownloadDao.insert(pendingDownload);
    }

    /**
     * Batch form of insert; the conflict handling is whatever the DAO declares.
     */
    public void insertAll(Iterable<PendingDownload> pendingDownloads) {
        pendingDownloadDao.insertAll(pendingDownloads);
    }

    @Override
    public void update(PendingDownload pendingDownload) {
        pendingDownloadDao.update(pendingDownload);
    }

    @Override
    public void delete(PendingDownload pendingDownload) {
        pendingDownloadDao.delete(pendingDownload);
    }

    public void deleteAll(Iterable<PendingDownload> pendingDownloads) {
        pendingDownloadDao.deleteAll(pendingDownloads);
    }

    /**
     * Empties the whole pending-download table for every plugin.
     */
    public void deleteAll() {
        pendingDownloadDao.deleteAll();
    }
}
