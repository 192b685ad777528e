/*
 * Relays the state of an opened item to a screen listener: its open-item state, its transfer
 * progress and the visibility of its progress bar. attachToItem computes the state with an
 * OpenItemStateHandler built from the controller's repositories and shared observers. For an
 * uploading or saving item it also subscribes, on the Android main thread, to the matching
 * monitor's progress events, which flow through notifyProgress to the listener. The transfer
 * callbacks then move the state to its final value. Each listener call holds infoBarLock and is
 * skipped while no listener is set. Subscriptions build up in one CompositeDisposable until
 * onDestroy disposes it.
 */
package com.gallavio.client.controller;

import android.content.Context;

import com.gallavio.battery.BatteryLevelController;
import com.gallavio.battery.BatteryLevelControllerI;
import com.gallavio.client.engine.DownloadMonitor;
import com.gallavio.client.engine.ProgressListener;
import com.gallavio.client.network.NetworkConstraintObserver;
import com.gallavio.client.refreshable.RefreshablePlugin;
import com.gallavio.client.source.metadata.MediaMetadataUtils;
import com.gallavio.client.ui.OpenItemScreen;
import com.gallavio.client.ui.OpenItemStateHandler;
import com.gallavio.dal.ForcedDownloadRepository;
import com.gallavio.network.NetworkStatusObserver;
import com.gallavio.storage.Tuple;
import com.gallavio.transfer.ForcedUploadRepository;
import com.gallavio.transfer.TransferEvent;
import com.gallavio.transfer.UploadTransferControlRepository;
import com.gallavio.transfer.UploadsMonitor;
import com.gallavio.transfer.download.DownloadTransferControlRepository;
import com.gallavio.util.Log;
import com.gallavio.util.Progress;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

public class InfoBarController implements ProgressListener {

    private static final String TAG_LOG = InfoBarController.class.getSimpleName();
    /**
     * Guards screen, so setting the listener never interleaves with a call on it.
     */
    private final Object infoBarLock = new Object();
    private RefreshablePlugin refreshablePlugin;
    /**
     * Null until setInfoScreen is called; updates sent before then are dropped.
     */
    private InfoBarControllerListener screen;
    private Controller controller;
    /**
     * Holds every monitor subscription made by attachToItem.
     */
    private CompositeDisposable disposable = new CompositeDisposable();

    public InfoBarController(RefreshablePlugin plugin, Controller controller) {
        this.refreshablePlugin = plugin;
        this.controller = controller;
    }

    // Screen related methods
    public void setInfoScreen(InfoBarControllerListener screen) {
        synchronized (infoBarLock) {
            this.screen = screen;
        }
    }


    @Override
    public synchronized void notifyProgress(Progress progress) {
        if (Log.isLoggable(Log.DEBUG)) {
            Log.debug(TAG_LOG, "Progress notified: "+progress);
        }
        setOpenItemProgress(progress);
    }

    public void attachToItem(Tuple itemTuple, Context context) {
        // A new OpenItemStateHandler is built on each call, so the state reflects the repositories
        // at that moment.
        OpenItemScreen.OpenItemState state = createOpenItemStateHandler(context).computeOpenItemState(itemTuple);

        // Only UPLOADING and SAVING get a progress subscription; other states are only pushed to
        // the listener below.
        if (OpenItemScreen.OpenItemState.UPLOADING.equals(state)) {
            attachToUploadingItem(itemTuple);
        } else if (OpenItemScreen.OpenItemState.SAVING.equals(state)) {
            attachToDownloadingItem(itemTuple);
        }

        // The state is pushed after subscribing. Each call adds a subscription, and earlier ones
        // stay active.
        setOpenItemState(state);
    }

    private void attachToUploadingItem(Tuple itemTuple) {
        // The tuple key must be a Long, or the cast throws ClassCastException.
        ItemInfo itemInfo = ItemInfo.from((Long) itemTuple.getKey(), refreshablePlugin);

        // Only PROGRESS events pass the filter. A stream error is only logged and ends that
        // subscription.
        disposable.add( UploadsMonitor.Factory.getInstance()
                .getUploadEventsFor(itemInfo)
                .filter(se -> se.getEventType() == TransferEvent.Type.PROGRESS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        se -> this.notifyProgress(se.getProgress()),
                        e -> Log.error( TAG_LOG, "Something went wrong during upload monitoring", e)
                )
        );
    }

    private void attachToDownloadingItem(Tuple itemTuple) {
        ItemInfo itemInfo = ItemInfo.from((Long) itemTuple.getKey(), refreshablePlugin);

        disposable.add( DownloadMonitor.getInstance()
                .getDownloadEventsFor(itemInfo)
                .filter(se -> se.getEventType() == TransferEvent.Type.PROGRESS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    se -> this.notifyProgress(se.getProgress()),
                    e -> Log.error( TAG_LOG, "Something went wrong during download monitoring", e)
                )
        );
    }


    public void setProgressBarVisible(boolean visible) {
        synchronized (infoBarLock) {
            if (screen != null) {
                screen.setOpenItemProgressBarVisible(visible);
            }
        }
    }

    private void setOpenItemProgress(Progress progress) {
        synchronized (infoBarLock) {
            if (screen != null) {
                screen.setOpenItemProgress(progress);
            }
        }
    }


    public void onDownloadSuccess(boolean needToResetItemState, Tuple itemTuple) {
        // Acts only when no tuple is given or isOneMediaHubItem accepts it; any other tuple leaves
        // the state and the progress bar untouched.
        if (itemTuple == null || MediaMetadataUtils.isOneMediaHubItem(itemTuple)) {
            if (needToResetItemState) {
                setOpenItemState(OpenItemScreen.OpenItemState.DEFAULT_STATE);
            }
            setProgressBarVisible(false);
        }
    }

    public void onDestroy() {
        // Once disposed, a CompositeDisposable disposes anything added to it later, so
        // attachToItem after onDestroy no longer delivers progress.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }


    public void onDownloadError() {
        // A failed download returns the item to REMOTE_ITEM, while upload success and upload
        // failure both return it to DEFAULT_STATE.
        setOpenItemState(OpenItemScreen.OpenItemState.REMOTE_ITEM);
    }


    public void onUploadSuccess() {
        setOpenItemState(OpenItemScreen.OpenItemState.DEFAULT_STATE);
    }

    public void onUploadError() {
        setOpenItemState(OpenItemScreen.OpenItemState.DEFAULT_STATE);
    }


    public void setOpenItemState(OpenItemScreen.OpenItemState openItemState) {
        synchronized (infoBarLock) {
            if (screen != null) {
                screen.setOpenItemState(openItemState);
            }
        }
    }

    private BatteryLevelControllerI getBatteryLevelController(Context applicationContext) {
        // Uses the application context of the given context and takes the battery threshold from
        // the controller's customization.
        return BatteryLevelController.getInstance(applicationContext.getApplicationContext(),
                controller.getCustomization().getBatteryLevelThreshold());
    }

    private OpenItemStateHandler createOpenItemStateHandler(Context applicationContext) {
        BatteryLevelControllerI batteryController = getBatteryLevelController(applicationContext);
        return new OpenItemStateHandler(
                controller,
                refreshablePlugin,
                controller.getPendingUploadRepository(),
                controller.getPendingDownloadRepository(),
                NetworkStatusObserver.getInstance(),
                NetworkConstraintObserver.getInstance(),
                UploadTransferControlRepository.Factory.getInstance(controller.getStore()),
                DownloadTransferControlRepository.getInstance(),
                ForcedUploadRepository.getInstance(controller.getStore(), batteryController),
                ForcedDownloadRepository.getInstance(),
                batteryController);
    }

    /**
     * Implemented by the screen that shows the info bar; each method receives one kind of update.
     */
    public interface InfoBarControllerListener {
        void setOpenItemState(OpenItemScreen.OpenItemState openItemState);
        void setOpenItemProgress(Progress progress);
        void setOpenItemProgressBarVisible(boolean visible);
    }
}
