/*
 * Runs one item's upload on top of ItemUploadTask and maps the outcome to a TransferResult.
 * execute first checks that the item's row still needs sending and that it fits in the cloud. It
 * then subscribes to the interrupt Maybe, reports the start to UploadsMonitor, applies montage
 * curation and runs the inherited upload. Completion is always reported and the subscription
 * disposed. Afterwards it may schedule content validation, and it reads the item row and
 * lastErrorCode again to choose the result. Successful uploads also send an analytics event, and
 * progress callbacks are forwarded to UploadsMonitor.
 */
package com.gallavio.transfer.upload;

import com.crashlytics.android.Crashlytics;
import com.gallavio.analytics.Analytics;
import com.gallavio.analytics.constants.Event;
import com.gallavio.analytics.constants.ExtraKey;
import com.gallavio.analytics.constants.ExtraValue;
import com.gallavio.analytics.monitor.AnalyticsExtras;
import com.gallavio.client.controller.Controller;
import com.gallavio.client.controller.IMontageCurator;
import com.gallavio.client.controller.ItemInfo;
import com.gallavio.client.engine.ItemUploadTask;
import com.gallavio.client.refreshable.RefreshablePlugin;
import com.gallavio.client.source.metadata.MediaMetadataUtils;
import com.gallavio.platform.PlatformFactory;
import com.gallavio.storage.Tuple;
import com.gallavio.transfer.SingleTransfer;
import com.gallavio.transfer.TransferResult;
import com.gallavio.transfer.UploadsMonitor;
import com.gallavio.util.Progress;
import com.gallavio.util.RXUtils;

import io.reactivex.Maybe;
import io.reactivex.disposables.Disposable;

/**
 * Uploads a single item.
 */
public class SingleUpload extends ItemUploadTask implements SingleTransfer {

    private final RefreshablePlugin refreshablePlugin;
    private final Maybe<Boolean> interrupt;
    private final IMontageCurator montageCurator;
    private final boolean isManual;
    /**
     * Written on the interrupt subscription's thread and read by execute after run returns, so it
     * is volatile to make that write visible.
     */
    private volatile boolean interrupted = false;

    public SingleUpload(Long id,
                        RefreshablePlugin refreshablePlugin,
                        boolean isManual,
                        Controller controller,
                        Maybe<Boolean> interrupt,
                        IMontageCurator montageCurator) {
        super(id, refreshablePlugin.getMetadataTable(), refreshablePlugin.getExcludedMetadataTable(), controller);
        this.refreshablePlugin = refreshablePlugin;
        this.interrupt = interrupt;
        this.setSyncSource(refreshablePlugin.getSyncSource());
        this.montageCurator = montageCurator;
        this.isManual = isManual;
    }

    public SingleUpload(Long id,
                        int pluginId,
                        boolean isManual,
                        Controller controller,
                        Maybe<Boolean> interrupt,
                        IMontageCurator montageCurator) {
        // Looks up the plugin by id through the controller before delegating, and the other
        // constructor dereferences it at once.
        this(id, controller.getRefreshablePluginManager().getRefreshablePlugin(pluginId), isManual, controller, interrupt, montageCurator);
    }

    @Override
    public TransferResult execute() {
        // Checked before anything else, so a row that is already sent and not dirty returns
        // NOT_REQUIRED without subscribing or reporting a start.
        if (!itemRequiresUpload()) {
            return TransferResult.NOT_REQUIRED;
        }
        if (!fitsInTheCloud()) {
            return TransferResult.STORAGE_FULL;
        }

        // The subscription covers only the upload itself: once doFinally disposes it, later
        // emissions have no effect. Errors from the Maybe are only logged.
        Disposable disposable = interrupt.subscribe(
                this::interrupt,
                RXUtils.LOG_ERROR
        );
        // The finally block reports uploadCompleted and disposes the subscription even when
        // curation or the upload throws. Any such exception still leaves execute.
        try {
            doStarted();
            curateItemIfNeeded();
            super.run();
        } finally {
            doFinally(disposable);
        }
        // Runs after the upload whatever its outcome, including interruption, whenever the row is
        // still marked not yet validated.
        if (requiresContentValidation()) {
            PlatformFactory.createContentValidationScheduler().scheduleDelayed(refreshablePlugin.getId());
        }
        // Interruption is checked first, so an interrupted run reports INTERRUPTED even if the row
        // now reads as sent.
        if (interrupted) {
            return TransferResult.INTERRUPTED;
        } else if (!itemRequiresUpload()) {
            logSuccessfulUpload();
            return TransferResult.SUCCESS;
        } else {
            // Any other lastErrorCode, including one never set by this run, falls through to
            // FAILED.
            switch (lastErrorCode) {
                case ERROR_CODE_EXCEEDS_MAX_SIZE:
                    return TransferResult.EXCEEDS_MAX_SIZE;
                case ERROR_CODE_SERVER_FULL:
                    return TransferResult.STORAGE_FULL;
                case ERROR_CODE_MANDATORY_TERMS_AND_CONDITION_NOT_ACCEPTED:
                    return TransferResult.TERMS_AND_CONDITION_NOT_ACCEPTED;
                case ERROR_CODE_MANDATORY_EMAIL_NOT_SET:
                    return TransferResult.MANDATORY_EMAIL_NOT_SET;
                default:
                    return TransferResult.FAILED;
            }
        }
    }

    @Override
    public void queryProgress(long progress) {
        super.queryProgress(progress);
        // Each progress value is sent along with targetSize, which comes from the parent task, as
        // the total.
        UploadsMonitor.Factory.getInstance().uploadProgress(ItemInfo.from(getItemId(), refreshablePlugin), new Progress(progress, targetSize));
    }

    private void doStarted() {
        UploadsMonitor.Factory.getInstance().uploadStarted(ItemInfo.from(getItemId(), refreshablePlugin));
        onTaskStarted();
    }

    private void doFinally(Disposable disposable) {
        UploadsMonitor.Factory.getInstance().uploadCompleted(ItemInfo.from(getItemId(), refreshablePlugin));
        onTaskCompleted();
        disposable.dispose();
    }

    /**
     * Any value emitted by the interrupt Maybe marks the run as interrupted and cancels the task.
     */
    private void interrupt(boolean shouldPause) {
        interrupted = true;
        cancel();
    }

    private boolean requiresContentValidation() {
        return MediaMetadataUtils.isNotYetValidated(getItem());
    }

    private boolean itemRequiresUpload() {
        Tuple item = getItem();
        if (item != null) {
            // A missing status defaults to 2, which counts as sent, so such a row needs uploading
            // only when it is dirty.
            Long contentStatus = item.getLongFieldOrDefault(
                    item.getColIndexOrThrow("upload_content_status"),
                    2L);
            // Status 1 with dirty_content 0 still needs upload, and so does status 4 with
            // dirty_content 1, because of the unsynced local changes.
            boolean contentSent = contentStatus.longValue() == 2L
                    || contentStatus.longValue() == 4L
                    || contentStatus.longValue() == 8L;

            Long dirtyContent = item.getLongFieldOrDefault(
                    item.getColIndexOrThrow("dirty_content"), Long.valueOf(0L));
            boolean localChangesUnsynced = dirtyContent.longValue() == 1L;
            return !contentSent || localChangesUnsynced;
        }
        // With no row, execute returns NOT_REQUIRED before running, or SUCCESS if the row is gone
        // after the run.
        return false;
    }

    private boolean fitsInTheCloud() {
        // The size comes from fixAndGetItemSize applied to the row and this task's metadata, and
        // the inherited fitsInTheCloud overload makes the decision.
        return fitsInTheCloud(MediaMetadataUtils.fixAndGetItemSize(getItem(), metadata));
    }

    private void curateItemIfNeeded() {
        // When curate returns an empty result, the item's curation info is left as it was.
        montageCurator.curate(getItem()).ifPresent(this::updateItemCurationInfo);
    }

    private void updateItemCurationInfo(String curationInfo) {
        IMontageCurator.Utils.updateItemCurationInfo(getItemId(), getMetadataTable(), curationInfo);
    }

    private void logSuccessfulUpload() {
        // getItemType throws for unmapped plugins, and this catch turns that into a logged
        // exception instead of a failed upload.
        try {
            AnalyticsExtras extras = new AnalyticsExtras();
            extras.put(ExtraKey.ITEM, getItemType());
            extras.put(ExtraKey.MODE, getUploadMode());
            extras.put(ExtraKey.NETWORK, getNetworkType());
            Analytics.monitor.sendEvent(Event.UPLOAD, extras);
        } catch (Throwable e) {
            // Logging uploads is only for analytics, any error to track this must not affect the
            // upload flow!
            Crashlytics.logException(e);
        }
    }

    private ExtraValue getItemType() {
        // Only these three plugin ids map to an item type. Any other id throws, and no upload
        // event is sent.
        switch (refreshablePlugin.getId()) {
            case 256:
                return ExtraValue.ITEM_FILES;
            case 2048:
                return ExtraValue.ITEM_GALLERY;
            case 512:
                return ExtraValue.ITEM_MUSIC;
            default:
                throw new IllegalArgumentException("Cannot infer item type for refreshable plugin: " + refreshablePlugin.getTag());
        }
    }

    private ExtraValue getUploadMode() {
        return isManual ? ExtraValue.UPLOAD_MANUAL : ExtraValue.UPLOAD_AUTO;
    }

    private ExtraValue getNetworkType() {
        // Any connection not reported as mobile is labelled Wi-Fi.
        return PlatformFactory.createNetworkStatus().isMobileConnected()
                ? ExtraValue.NETWORK_TYPE_MOBILE
                : ExtraValue.NETWORK_TYPE_WIFI;
    }
}
