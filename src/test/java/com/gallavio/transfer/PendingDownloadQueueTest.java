/*
 * Checks how PendingDownloadDao, backed by Room, picks and orders downloads and handles the failed
 * flag. It then checks PendingTransferProvider choosing the next download for a network status and
 * constraint through the DaoQueue adapter. AppDatabase is a shared instance, so the test clears it
 * first.
 */
package com.gallavio.transfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.gallavio.network.NetworkConstraint;
import com.gallavio.network.NetworkStatus;
import com.gallavio.room.AppDatabase;
import com.gallavio.transfer.download.PendingDownload;
import com.gallavio.transfer.download.PendingDownloadDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PendingDownloadQueueTest {

    /**
     * Every download gets refreshable id 2048, so get(2, 2048) finds download 2.
     */
    private static PendingDownload download(long id, long date, boolean manual, boolean forced, boolean large) {
        PendingDownload download = new PendingDownload();
        download.setItemId(id);
        download.setRefreshableId(2048);
        download.setDate(date);
        download.setManual(manual);
        download.setForced(forced);
        download.setLargeItem(large);
        return download;
    }

    @Test
    public void nextDownloadFollowsPriorityFlagsAndNetwork() {
        PendingDownloadDao dao = AppDatabase.getInstance(RuntimeEnvironment.getApplication()).pendingDownloadDao();
        // Clears rows that earlier tests may have left in the shared database.
        dao.deleteAll();
        // Three rows: 1 is automatic, newest (300) and small; 2 is manual, oldest (100) and large;
        // 3 is forced, large and dated 200.
        PendingDownload autoNew = download(1, 300, false, false, false);
        PendingDownload manualOld = download(2, 100, true, false, true);
        PendingDownload forcedLarge = download(3, 200, false, true, true);
        dao.insertAll(Arrays.asList(autoNew, manualOld, forcedLarge));

        assertEquals(3, (int) dao.getCount().blockingFirst());
        // Manual before automatic, then newest first.
        assertEquals(manualOld, dao.getNext());
        // Download 1 is the only row not marked large.
        assertEquals(autoNew, dao.getNextSmall());
        // Download 3 is the only forced row.
        assertEquals(forcedLarge, dao.getNextForced());

        // A failed download is skipped until restored.
        manualOld.setFailed(true);
        // The updated row must be written back before the failed flag counts in the queries.
        dao.update(manualOld);
        assertTrue(dao.hasFailedDownloads());
        // With download 2 failed, this query returns download 3.
        assertEquals(forcedLarge, dao.getNext(new Boolean[]{true, false}, new Boolean[]{true}));
        dao.restoreFailedDownloads();
        assertFalse(dao.hasFailedDownloads());
        // Restoring clears the failed flag on the stored row itself.
        assertFalse(dao.get(2, 2048).isFailed());

        // On mobile data with Wi-Fi only, only forced downloads go.
        PendingTransferRepository<PendingDownload> queue = new DaoQueue(dao);
        PendingTransferProvider<PendingDownload> provider = PendingTransferProvider.from(queue);
        // With Wi-Fi only on mobile data the forced download 3 goes. With the large-items
        // constraint the test expects the small automatic download 1.
        assertEquals(forcedLarge, provider.getNext(NetworkStatus.CONNECTED_3G, NetworkConstraint.WIFI_ONLY));
        assertEquals(autoNew, provider.getNext(NetworkStatus.CONNECTED_3G, NetworkConstraint.WIFI_ONLY_LARGE_ITEMS));
        // Disconnected gives nothing, even with no constraint.
        assertNull(provider.getNext(NetworkStatus.DISCONNECTED, NetworkConstraint.ANY));
    }

    /**
     * Adapts the DAO to the repository the provider reads. Transfers blocked by a missing service
     * condition are never reported here, and restoring them does nothing.
     */
    private static class DaoQueue implements PendingTransferRepository<PendingDownload> {
        private final PendingDownloadDao dao;

        DaoQueue(PendingDownloadDao dao) {
            this.dao = dao;
        }

        @Override public PendingDownload getNext() { return dao.getNext(); }
        @Override public PendingDownload getNextForced() { return dao.getNextForced(); }
        @Override public PendingDownload getNextSmall() { return dao.getNextSmall(); }
        /**
         * Turns the DAO's distinct stream into an Observable for the repository contract.
         */
        @Override public io.reactivex.Observable<java.util.List<PendingDownload>> getAll() { return dao.getAllDistinct().toObservable(); }
        @Override public void delete(PendingDownload pendingTransfer) { dao.delete(pendingTransfer); }
        @Override public void update(PendingDownload pendingTransfer) { dao.update(pendingTransfer); }
        @Override public boolean hasFailedTransfers() { return dao.hasFailedDownloads(); }
        /**
         * Blocked transfers are the downloads marked device-full.
         */
        @Override public boolean hasBlockedTransfers() { return dao.hasDeviceFullDownloads(); }
        @Override public boolean hasBlockedTransfersDueToMissingServiceCondition() { return false; }
        @Override public void restoreFailedTransfers() { dao.restoreFailedDownloads(); }
        @Override public void restoreBlockedTransfers() { dao.restoreDeviceFullDownloads(); }
        @Override public void restoreBlockedTransfersDueToMissingServiceCondition() { }
    }
}
