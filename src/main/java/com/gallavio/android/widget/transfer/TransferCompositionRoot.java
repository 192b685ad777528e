/*
 * Static wiring for the transfer subsystem: builds upload and download triggers, engines,
 * per-transfer interrupt signals, and the view models behind the transfer UI. Most of these are
 * fed by the same shared streams: network status, network constraint, roaming, play/pause control
 * status, pending credential check, battery status and a forced-transfer flag. The engines use
 * SingleUploadFactory or SingleDownloadFactory to turn pending entries into transfers, and those
 * factories call back here for one interrupt per transfer. Upload and download variants differ
 * mainly in the queue, control repository, forced flag and event monitor they read. Nothing is
 * stored in fields here; every dependency is fetched through getInstance or CompositionRoot on
 * each call.
 */
package com.gallavio.android.widget.transfer;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.gallavio.battery.BatteryLevelControllerI;
import com.gallavio.client.account.AccountQuotaObserver;
import com.gallavio.client.configuration.Configuration;
import com.gallavio.client.controller.Controller;
import com.gallavio.client.controller.IMontageCurator;
import com.gallavio.client.controller.ItemInfo;
import com.gallavio.client.engine.DownloadMonitor;
import com.gallavio.client.localization.Localization;
import com.gallavio.client.network.NetworkConstraintObserver;
import com.gallavio.client.network.RoamingConstraintObserver;
import com.gallavio.client.ui.DisplayManager;
import com.gallavio.client.ui.transfer.DownloadTransferActionProcessor;
import com.gallavio.client.ui.transfer.DownloadTransferViewModel;
import com.gallavio.client.ui.transfer.DownloadTransferViewStateFactory;
import com.gallavio.client.ui.transfer.TransferItemInfoFactoryImpl;
import com.gallavio.client.ui.transfer.UploadTransferActionProcessor;
import com.gallavio.client.ui.transfer.UploadTransferViewModel;
import com.gallavio.client.ui.transfer.UploadTransferViewStateFactory;
import com.gallavio.client.ui.transfer.adapter.TransferViewAdapterModel;
import com.gallavio.dal.ForcedDownloadRepository;
import com.gallavio.network.NetworkConstraint;
import com.gallavio.network.NetworkStatusObserver;
import com.gallavio.transfer.ForcedUploadRepository;
import com.gallavio.transfer.ItemInfoFactory;
import com.gallavio.transfer.PendingTransfer;
import com.gallavio.transfer.PendingTransferRetrier;
import com.gallavio.transfer.TransferControlStatus;
import com.gallavio.transfer.TransferEngine;
import com.gallavio.transfer.TransferInterrupt;
import com.gallavio.transfer.TransferNetworkWakeUpI;
import com.gallavio.transfer.TransferRetrierI;
import com.gallavio.transfer.TransferServiceSchedulerI;
import com.gallavio.transfer.TransferTrigger;
import com.gallavio.transfer.TransferViewIntent;
import com.gallavio.transfer.UploadTransferControlRepository;
import com.gallavio.transfer.UploadsMonitor;
import com.gallavio.transfer.download.DownloadTransferControlRepository;
import com.gallavio.transfer.download.PendingDownloadRepository;
import com.gallavio.transfer.upload.PendingUploadRepository;
import com.gallavio.ui.CompositionRoot;
import com.gallavio.util.rx.RxCredentialsCheckPending;

import io.reactivex.Maybe;
import io.reactivex.Observable;

public class TransferCompositionRoot {

    /**
     * Builds a TransferTrigger tagged "UploadTrigger" from the pending upload queue, the supplied
     * service scheduler and network wake-up, and all the shared condition streams. The forced flag
     * comes from the upload repository.
     */
    @NonNull
    public static TransferTrigger createUploadTrigger(@NonNull Context context, @NonNull TransferServiceSchedulerI serviceScheduler,
            @NonNull TransferNetworkWakeUpI networkWakeUp) {
        NetworkStatusObserver networkStatusObserver = NetworkStatusObserver.getInstance();
        NetworkConstraintObserver networkConstraintObserver = NetworkConstraintObserver.getInstance();
        RoamingConstraintObserver roamingConstraintObserver = RoamingConstraintObserver.getInstance();

        PendingUploadRepository pendingUploadRepository = PendingUploadRepository.getInstance(context);

        Observable<TransferControlStatus> uploadTransferControlStatus =
                getUploadTransferControlRepository().getStatus();

        Observable<Boolean> credentialsCheckPending = RxCredentialsCheckPending.observe();

        BatteryLevelControllerI batteryLevelController = CompositionRoot.getBatteryLevelController();

        Observable<BatteryLevelControllerI.BatteryStatus> batteryStatusObserver
                = batteryLevelController.getBatteryStatusObserver();

        Observable<Boolean> forcedUploadRepository = createForcedUploadRepository().wasForced();

        // The account free-space stream is supplied only here; the download trigger passes null in
        // the same position.
        return new TransferTrigger(networkStatusObserver.asObservable(), networkConstraintObserver.asObservable(),
                roamingConstraintObserver.asObservable(), pendingUploadRepository, serviceScheduler,
                networkWakeUp, uploadTransferControlStatus, credentialsCheckPending,
                batteryStatusObserver, forcedUploadRepository, AccountQuotaObserver.getInstance().getFreeSpace(),
                "UploadTrigger");
    }

    /**
     * Download counterpart of createUploadTrigger, using the same network, roaming, credential and
     * battery streams. It reads the pending download queue, the download control status and the
     * forced-download flag instead.
     */
    @NonNull
    public static TransferTrigger createDownloadTrigger(@NonNull Context context, @NonNull TransferServiceSchedulerI serviceScheduler,
            @NonNull TransferNetworkWakeUpI networkWakeUp) {
        NetworkStatusObserver networkStatusObserver = NetworkStatusObserver.getInstance();
        NetworkConstraintObserver networkConstraintObserver = NetworkConstraintObserver.getInstance();
        RoamingConstraintObserver roamingConstraintObserver = RoamingConstraintObserver.getInstance();
        PendingDownloadRepository pendingDownloadsRepository = PendingDownloadRepository.getInstance(context);

        Observable<TransferControlStatus> downloadTransferControlStatus =
                DownloadTransferControlRepository.getInstance().getStatus();

        Observable<Boolean> credentialsCheckPending = RxCredentialsCheckPending.observe();

        BatteryLevelControllerI batteryLevelController = CompositionRoot.getBatteryLevelController();

        Observable<BatteryLevelControllerI.BatteryStatus> batteryStatusObserver =
                batteryLevelController.getBatteryStatusObserver();

        Observable<Boolean> forcedDownloadRepository = ForcedDownloadRepository.getInstance().wasForced();

        // null stands where the upload trigger passes account free space, so download triggering
        // gets no free-space input.
        return new TransferTrigger(networkStatusObserver.asObservable(), networkConstraintObserver.asObservable(),
                roamingConstraintObserver.asObservable(), pendingDownloadsRepository, serviceScheduler,
                networkWakeUp, downloadTransferControlStatus, credentialsCheckPending,
                batteryStatusObserver, forcedDownloadRepository, null, "DownloadTrigger");
    }

    /**
     * Engine for downloads: SingleDownloadFactory turns each pending download into a
     * SingleDownload. The engine itself gets only network status and constraint plus the supplied
     * retrier. Roaming, battery, control status and the forced flag reach each transfer through
     * the interrupt built in createDownloadInterrupt.
     */
    @NonNull
    public static TransferEngine createDownloadEngine(@NonNull Controller controller,
            @NonNull Context context, @NonNull TransferRetrierI transferRetrier) {

        return new TransferEngine<>(
                new SingleDownloadFactory(controller),
                PendingDownloadRepository.getInstance(context),
                NetworkStatusObserver.getInstance(),
                NetworkConstraintObserver.getInstance(),
                transferRetrier, "DownloadEngine");
    }

    /**
     * Same shape as createDownloadEngine, with the upload factory and the pending upload queue.
     * The montage curator is passed through to every SingleUpload.
     */
    @NonNull
    public static TransferEngine createUploadEngine(@NonNull Controller controller,
            @NonNull Context context, @NonNull TransferRetrierI retrier, @NonNull IMontageCurator montageCurator) {
        return new TransferEngine<>(
                new SingleUploadFactory(controller, montageCurator),
                PendingUploadRepository.getInstance(context),
                NetworkStatusObserver.getInstance(),
                NetworkConstraintObserver.getInstance(),
                retrier, "UploadEngine");
    }

    /**
     * Chooses one of three interrupt configurations from the request's flags, checked in order:
     * forced, then pause-forced, then default. A request with both flags set is therefore treated
     * as forced. The TransferInterrupt is returned as its Maybe<Boolean> and handed to the
     * SingleUpload.
     */
    @NonNull
    public static Maybe<Boolean> createUploadInterrupt(@NonNull PendingTransfer pendingTransfer) {
        if (pendingTransfer.isForced()) {
            // Forced: the network constraint is pinned to NetworkConstraint.ANY, so the
            // allowed-network setting is replaced by a constant. Control status, battery and the
            // other inputs stay live.
            return new TransferInterrupt(NetworkStatusObserver.getInstance().asObservable(),
                    Observable.just(NetworkConstraint.ANY),
                    RoamingConstraintObserver.getInstance().asObservable(),
                    getUploadTransferControlRepository().getStatus(),
                    RxCredentialsCheckPending.observe(),
                    CompositionRoot.getBatteryLevelController().getBatteryStatusObserver(),
                    createForcedUploadRepository().wasForced(), "UploadInterrupt").asMaybe();
        }

        if (pendingTransfer.isPauseForced()) {
            // Pause-forced: control status is pinned to Playing and battery to OK, so the upload
            // control repository and the battery controller do not feed this interrupt. Network,
            // constraint, roaming, credentials and the forced flag still do.
            return new TransferInterrupt(NetworkStatusObserver.getInstance().asObservable(),
                    NetworkConstraintObserver.getInstance().asObservable(),
                    RoamingConstraintObserver.getInstance().asObservable(),
                    Observable.just(TransferControlStatus.Playing),
                    RxCredentialsCheckPending.observe(),
                    Observable.just(BatteryLevelControllerI.BatteryStatus.OK),
                    ForcedUploadRepository.getInstance(CompositionRoot.getStore(), CompositionRoot.getBatteryLevelController()).wasForced(),
                    "UploadInterrupt").asMaybe();
        }

        // Default: every input is the live shared stream, with upload control status and the
        // forced-upload flag.
        return new TransferInterrupt(NetworkStatusObserver.getInstance().asObservable(),
                NetworkConstraintObserver.getInstance().asObservable(),
                RoamingConstraintObserver.getInstance().asObservable(),
                getUploadTransferControlRepository().getStatus(),
                RxCredentialsCheckPending.observe(),
                CompositionRoot.getBatteryLevelController().getBatteryStatusObserver(),
                createForcedUploadRepository().wasForced(),
                "UploadInterrupt").asMaybe();
    }

    /**
     * Download counterpart of createUploadInterrupt, with the same three branches in the same
     * order. It reads the download control status and the forced-download flag instead.
     */
    @NonNull
    public static Maybe<Boolean> createDownloadInterrupt(@NonNull PendingTransfer pendingTransfer) {
        if (pendingTransfer.isForced()) {
            // As in the forced upload case, NetworkConstraint.ANY replaces the live constraint
            // stream.
            return new TransferInterrupt(NetworkStatusObserver.getInstance().asObservable(),
                    Observable.just(NetworkConstraint.ANY),
                    RoamingConstraintObserver.getInstance().asObservable(),
                    DownloadTransferControlRepository.getInstance().getStatus(),
                    RxCredentialsCheckPending.observe(),
                    CompositionRoot.getBatteryLevelController().getBatteryStatusObserver(),
                    ForcedDownloadRepository.getInstance().wasForced(), "DownloadInterrupt").asMaybe();
        }

        if (pendingTransfer.isPauseForced()) {
            // As in the pause-forced upload case, Playing and OK replace the live control and
            // battery streams.
            return new TransferInterrupt(NetworkStatusObserver.getInstance().asObservable(),
                    NetworkConstraintObserver.getInstance().asObservable(),
                    RoamingConstraintObserver.getInstance().asObservable(),
                    Observable.just(TransferControlStatus.Playing),
                    RxCredentialsCheckPending.observe(),
                    Observable.just(BatteryLevelControllerI.BatteryStatus.OK),
                    ForcedDownloadRepository.getInstance().wasForced(),
                    "DownloadInterrupt").asMaybe();
        }

        return new TransferInterrupt(NetworkStatusObserver.getInstance().asObservable(),
                NetworkConstraintObserver.getInstance().asObservable(),
                RoamingConstraintObserver.getInstance().asObservable(),
                DownloadTransferControlRepository.getInstance().getStatus(),
                RxCredentialsCheckPending.observe(),
                CompositionRoot.getBatteryLevelController().getBatteryStatusObserver(),
                ForcedDownloadRepository.getInstance().wasForced(), "DownloadInterrupt").asMaybe();
    }

    /**
     * Combines the download event stream and the pending-download info with the same condition
     * streams the download trigger uses. View states are produced by
     * DownloadTransferViewStateFactory with the controller's localization. Intents go to a
     * DownloadTransferActionProcessor, whose retrier works on the pending download queue.
     */
    @NonNull
    public static DownloadTransferViewModel createDownloadTransferViewModel(@NonNull Context context,
            @Nullable Observable<TransferViewIntent> intents) {

        Configuration configuration = Controller.getInstance().getConfiguration();

        Localization localization = Controller.getInstance().getLocalization();

        DownloadTransferViewStateFactory transferViewStateFactory = new DownloadTransferViewStateFactory(localization);

        DisplayManager displayManager = Controller.getInstance().getDisplayManager();

        PendingTransferRetrier pendingTransferRetrier =
                PendingTransferRetrier.with(PendingDownloadRepository.getInstance(context));

        // A fixed lambda that always returns ItemInfo.NO_ITEM_INFO, so itemInfoFactory yields no
        // per-item details.
        ItemInfoFactory itemInfoFactory = () -> ItemInfo.NO_ITEM_INFO;

        TransferItemInfoFactoryImpl transferItemInfoFactory =
                new TransferItemInfoFactoryImpl();

        return new DownloadTransferViewModel(itemInfoFactory, transferItemInfoFactory,
                DownloadMonitor.getInstance().getDownloadEvents(),
                PendingDownloadRepository.getInstance(context).getTransferPendingInfo(),
                NetworkStatusObserver.getInstance().asObservable(),
                NetworkConstraintObserver.getInstance().asObservable(),
                RoamingConstraintObserver.getInstance().asObservable(),
                DownloadTransferControlRepository.getInstance().getStatus(),
                RxCredentialsCheckPending.observe(),
                CompositionRoot.getBatteryLevelController().getBatteryStatusObserver(),
                ForcedDownloadRepository.getInstance().wasForced(),
                configuration::getSubscriptionsEnabled,
                transferViewStateFactory::createViewState,
                intents,
                new DownloadTransferActionProcessor(displayManager, pendingTransferRetrier));
    }

    /**
     * Upload counterpart of createDownloadTransferViewModel, reading upload events from
     * UploadsMonitor and the pending upload queue. Its action processor also receives the upload
     * control repository and the forced-upload repository, which the download processor is not
     * given.
     */
    @NonNull
    public static UploadTransferViewModel creatUploadTransferViewModel(@NonNull Context context,
            @Nullable Observable<TransferViewIntent> intents) {
        Configuration configuration = Controller.getInstance().getConfiguration();

        UploadsMonitor uploadsMonitor = UploadsMonitor.Factory.getInstance();

        Localization localization = Controller.getInstance().getLocalization();

        UploadTransferViewStateFactory transferViewStateFactory = new UploadTransferViewStateFactory(localization);

        DisplayManager displayManager = Controller.getInstance().getDisplayManager();

        PendingTransferRetrier pendingTransferRetrier =
                PendingTransferRetrier.with(PendingUploadRepository.getInstance(context));

        ItemInfoFactory itemInfoFactory = () -> ItemInfo.NO_ITEM_INFO;

        TransferItemInfoFactoryImpl transferItemInfoFactory =
                new TransferItemInfoFactoryImpl();

        return new UploadTransferViewModel(itemInfoFactory, transferItemInfoFactory,
                uploadsMonitor.getUploadEvents(),
                PendingUploadRepository.getInstance(context).getTransferPendingInfo(),
                NetworkStatusObserver.getInstance().asObservable(),
                NetworkConstraintObserver.getInstance().asObservable(),
                RoamingConstraintObserver.getInstance().asObservable(),
                getUploadTransferControlRepository().getStatus(),
                RxCredentialsCheckPending.observe(),
                CompositionRoot.getBatteryLevelController().getBatteryStatusObserver(),
                createForcedUploadRepository().wasForced(),
                configuration::getSubscriptionsEnabled,
                transferViewStateFactory::createViewState,
                intents,
                new UploadTransferActionProcessor(displayManager, pendingTransferRetrier,
                        getUploadTransferControlRepository(), createForcedUploadRepository()));
    }

    /**
     * Pairs an upload and a download view model for an adapter. Both get null intent streams,
     * unlike DownloadTransferView, which passes its own intents() to its model.
     */
    @NonNull
    public static TransferViewAdapterModel createTransferViewAdapterModel(@NonNull Context context) {
        Observable<TransferViewIntent> uploadIntents = null;
        Observable<TransferViewIntent> downloadIntents = null;

        return new TransferViewAdapterModel(creatUploadTransferViewModel(context, uploadIntents),
                createDownloadTransferViewModel(context, downloadIntents));
    }

    /**
     * Looks up the upload control repository from the Controller's store on each call. Triggers,
     * interrupts and the upload view model all read their control status from it.
     */
    @NonNull
    private static UploadTransferControlRepository getUploadTransferControlRepository() {
        return UploadTransferControlRepository.Factory.getInstance(Controller.getInstance().getStore());
    }

    /**
     * Gets the forced-upload repository through getInstance with the CompositionRoot store and
     * battery controller. Callers use its wasForced stream or hand it to the upload action
     * processor.
     */
    @NonNull
    private static ForcedUploadRepository createForcedUploadRepository() {
        return ForcedUploadRepository.getInstance(CompositionRoot.getStore(),
                CompositionRoot.getBatteryLevelController());
    }
}
