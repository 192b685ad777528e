/*
 * Downloads one item into the device gallery and adds rules for rescheduling and for placing the
 * finished file. The constructor fills in the sync source and expected size from the metadata
 * table, and it captures the network transfer policy in force at that moment. isTaskGoingToExecute
 * asks the reschedule provider whether an item of that size may run under that policy, and
 * getNextRescheduleStrategy chooses between time-based and bandwidth-based retry from the answer.
 * On Android Q and later, the finished temp file is imported through the content resolver's
 * download folder. On older versions it gets a unique name and is moved by the base class, and the
 * media provider is refreshed afterwards.
 */
package com.gallavio.client.engine;

import android.net.Uri;
import android.os.Build;

import com.gallavio.client.controller.BandwidthSaverController;
import com.gallavio.client.controller.Controller;
import com.gallavio.client.refreshable.RefreshablePlugin;
import com.gallavio.client.source.metadata.MediaMetadataUtils;
import com.gallavio.storage.Table;
import com.gallavio.storage.Tuple;
import com.gallavio.util.FileAdapter;
import com.gallavio.util.Log;
import com.gallavio.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class ItemDownloadToGalleryTask extends ItemDownloadTask {

    private static final String TAG_LOG = ItemDownloadToGalleryTask.class.getSimpleName();

    protected final RefreshablePlugin refreshablePlugin;
    private final RescheduleStrategyProvider rescheduleStrategyProvider;
    /**
     * Set once in the constructor and not updated, so isTaskGoingToExecute judges against the
     * policy in force when the task was created.
     */
    protected BandwidthSaverController.NetworkTransferPolicy networkTransferPolicy;

    /**
     * The super call must come first because it stores the item id and metadata table, and
     * retrieveTargetSizeFromItemTuple needs both to look up the size.
     */
    public ItemDownloadToGalleryTask(String url, String fileName, Long itemId, String targetDirectory, String tempDirectory, Table metadata,
                                     RefreshablePlugin refreshablePlugin, RescheduleStrategyProvider rescheduleStrategyProvider) {
        super(url, fileName, itemId, targetDirectory, tempDirectory, metadata);
        this.refreshablePlugin = refreshablePlugin;
        this.rescheduleStrategyProvider = rescheduleStrategyProvider;
        this.networkTransferPolicy = BandwidthSaverController.NetworkTransferPolicy.getCurrentNetworkPolicy();
        setSyncSource(refreshablePlugin.getSyncSource());
        retrieveTargetSizeFromItemTuple(metadata);
    }

    /**
     * If no tuple exists for the id, targetSize keeps the default it had before this call.
     */
    private void retrieveTargetSizeFromItemTuple(Table metadata) {
        Tuple itemTuple = MediaMetadataUtils.retrieveItemTuple(getItemId(), metadata);
        if (itemTuple != null) {
            targetSize = MediaMetadataUtils.getItemSize(itemTuple);
        }
    }

    @Override
    protected DownloadTaskMessage getDownloadTaskMessage(int result) {
        return new DownloadToGalleryTaskMessage(result, this);
    }

    @Override
    protected void downloadCompleted() {
        super.downloadCompleted();
        // Runs after the base completion step, so the media provider is told about fullName only
        // after the base class has finished with it.
        Controller.getInstance().getMediaUtils().refreshMediaProvider(fullName );
    }

    /**
     * If the provider says the task can run now, the failure was not caused by the network policy,
     * so a timed retry is chosen. Otherwise the task waits for a bandwidth change.
     */
    @Override
    public RescheduleStrategyProvider.Strategy getNextRescheduleStrategy() {
        if (isTaskGoingToExecute()) {
            Log.debug(TAG_LOG, "appropriate reschedule strategy is TIME");
            return RescheduleStrategyProvider.Strategy.TIME_RESCHEDULE_STRATEGY;
        } else {
            Log.debug(TAG_LOG, "appropriate reschedule strategy is BANDWIDTH");
            return RescheduleStrategyProvider.Strategy.BANDWIDTH_RESCHEDULE_STRATEGY;
        }
    }

    /**
     * Returns -1 unless a provider exists and the last failure was a network or generic error.
     * Other error codes get no suggested time.
     */
    @Override
    public long getNextSuggestedRescheduleTime(int retrialCount, Throwable lastError) {
        long newRescheduleTime = -1;
        if (rescheduleStrategyProvider != null && (lastErrorCode == ERROR_CODE_NETWORK || lastErrorCode == ERROR_CODE_GENERIC)) {
            newRescheduleTime = rescheduleStrategyProvider.computeNextRescheduleTime(retrialCount);
            if (Log.isLoggable(Log.INFO)) {
                // The provider returns an absolute time in milliseconds, so the remaining delay is
                // that time minus now. For example, 125000 ms formats as "2 min, 5 sec".
                long timeLeft = newRescheduleTime - System.currentTimeMillis();
                String timeLeftStr = String.format("%d min, %d sec",
                        TimeUnit.MILLISECONDS.toMinutes(timeLeft),
                        TimeUnit.MILLISECONDS.toSeconds(timeLeft) -
                                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(timeLeft)));
                Log.info(TAG_LOG, "The download task was interrupted for some reason, suggesting" +
                        " to reschedule it at " + newRescheduleTime + " (it will run in approx " + timeLeftStr + ")");
            }
        }
        return newRescheduleTime;
    }

    /**
     * The branch is chosen from the runtime API level. The Q path ignores the base class's move
     * step entirely.
     */
    @Override
    protected boolean handleTempFile(Tuple itemData, String tempFileFullName) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return handleTempFilePostQ(itemData, tempFileFullName);
        } else {
            return handleTempFileLegacy(tempFileFullName);
        }
    }

    /**
     * The tuple is read again from the metadata table rather than taken from the caller. Any
     * exception, including one from the base class, is logged and reported as false.
     */
    private boolean handleTempFileLegacy(String tempFileFullName) {
        try {
            Tuple itemData = MediaMetadataUtils.retrieveItemTuple(getItemId(), metadata);
            // Only items that are not local get a de-duplicated name. Local items keep fullName
            // unchanged.
            if (!MediaMetadataUtils.isLocalItem(itemData)) {
                fullName = ensureUniqueFullName();
            }
            return super.handleTempFile(itemData, tempFileFullName);
        } catch (Exception e) {
            Log.error(TAG_LOG, "Exception in renaming temp file", e);
            return false;
        }
    }

    /**
     * The metadata type value is passed as the file extension. Only the last path segment of
     * fullName is used as the display name in the download folder.
     */
    private boolean handleTempFilePostQ(Tuple itemData, String tempFileFullName) {
        String fileExtension = MediaMetadataUtils.getMediaMetadataType(itemData);
        AndroidQDownloadImporter mediaContentImporter = new AndroidQDownloadImporter();

        File inputMediaFile = new File(tempFileFullName);
        Uri contentUri = mediaContentImporter.importFileIntoDownloadFolder(fileExtension,
                Controller.getInstance().getConfiguration().getAppContext(), inputMediaFile, new File(fullName).getName());
        if (contentUri != null) {
            // On success, the content URI string is stored in the item's metadata row in place of
            // a file path. A null URI leaves the metadata untouched and returns false.
            updateMetadataTable(itemData, null, contentUri.toString());
            return true;
        }
        return false;
    }

    /**
     * Also assigns the result to fullName. Suffixes are always built from the first name, so they
     * replace each other instead of stacking. For example, with photo.jpg and photo-0.jpg taken,
     * it tries photo-0.jpg and then photo-1.jpg. A name without a dot gets the suffix at the end,
     * as in photo-0.
     */
    private String ensureUniqueFullName(){
        try {
            FileAdapter fa = new FileAdapter(fullName);
            int counter = 0;
            String nameWithoutNonce = fullName;
            while(fa.exists()){
                if (Log.isLoggable(Log.INFO)) {
                    Log.info(TAG_LOG, "A file with the same name already exists in the gallery, rename it");
                }
                int extensionPosition = StringUtil.lastIndexOf(nameWithoutNonce, '.');
                if(extensionPosition != -1) {
                    fullName = nameWithoutNonce.substring(0,extensionPosition) + "-" + counter + nameWithoutNonce.substring(extensionPosition);
                } else {
                    fullName = nameWithoutNonce + "-" + counter;
                }
                counter++;
                fa = new FileAdapter(fullName);
            }
            if (Log.isLoggable(Log.DEBUG)) {
                Log.debug(TAG_LOG, "Item full name " + fullName);
            }
        } catch (IOException e) {
            // On an IOException, fullName keeps the last candidate that was tried, which may be
            // the original name.
            Log.error(TAG_LOG, "Cannot check target file existence, proceed anyway", e);
        }
        return fullName;
    }

    /**
     * Returns false when the item is missing from the metadata table or when no provider is set.
     * getNextRescheduleStrategy then falls to the bandwidth strategy.
     */
    @Override
    public boolean isTaskGoingToExecute() {
        Tuple itemData = MediaMetadataUtils.retrieveItemTuple(getItemId(), metadata);
        if (itemData != null && rescheduleStrategyProvider != null) {
            Long itemSize = MediaMetadataUtils.getItemSize(itemData);
            return rescheduleStrategyProvider.isTaskGoingToExecute(itemSize, networkTransferPolicy);
        }
        return false;
    }

    public RefreshablePlugin getRefreshablePlugin() {
        return refreshablePlugin;
    }

    public RescheduleStrategyProvider getRescheduleStrategyProvider() {
        return rescheduleStrategyProvider;
    }

    /**
     * Always returns false to the base class for this task type.
     */
    @Override
    protected boolean stopsDownloadAtStorageLimit() {
        return false;
    }

}
