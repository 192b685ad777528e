/*
 * Builds and wires every application-wide component exactly once, behind a process-wide singleton
 * that is created lazily under a static lock. The first call to i(Context), or to i() after
 * preInit, creates the instance and runs init. init calls initObjects, which builds customization,
 * logging, configuration, the controller and the plugins in dependency order. init then starts the
 * runtime services that rely on those objects: network observers, transfer triggers,
 * notifications, contacts sync, background workers and analytics identification. The getters
 * expose the shared objects, and they return null until initObjects has assigned them.
 */
package com.gallavio.android;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiManager;

import androidx.core.content.ContextCompat;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.WorkManager;

import com.crashlytics.android.Crashlytics;
import com.gallavio.analytics.Analytics;
import com.gallavio.android.activities.AndroidDisplayManager;
import com.gallavio.android.activities.FamilyMembersFragment;
import com.gallavio.android.activities.view.AndroidDocsFamilyView;
import com.gallavio.android.activities.view.AndroidGalleryFamilyView;
import com.gallavio.android.mediatype.audio.AndroidAudioMediaTypePlugin;
import com.gallavio.android.mediatype.file.AndroidFileMediaTypePlugin;
import com.gallavio.android.mediatype.picture.AndroidPictureMediaTypePlugin;
import com.gallavio.android.mediatype.video.AndroidVideoMediaTypePlugin;
import com.gallavio.android.source.AndroidSourcePluginFactory;
import com.gallavio.android.source.media.AndroidMediaContentResolver;
import com.gallavio.android.widget.transfer.TransferCompositionRoot;
import com.gallavio.android.widget.transfer.notification.DownloadTransferNotification;
import com.gallavio.android.widget.transfer.notification.UploadTransferNotification;
import com.gallavio.android.work.media.autoimport.troubleshooting.AutoImportTroubleshootingNotification;
import com.gallavio.android.work.media.transfer.TransferNetworkWakeUp;
import com.gallavio.android.work.media.transfer.download.DownloadService;
import com.gallavio.android.work.media.transfer.upload.UploadService;
import com.gallavio.android.work.snapshot.SnapshotBackupScheduler;
import com.gallavio.client.account.AccountQuotaHandler;
import com.gallavio.client.account.AccountQuotaObserver;
import com.gallavio.client.configuration.HttpConnectionFactory;
import com.gallavio.client.controller.AutoImportSchedulerI;
import com.gallavio.client.controller.Controller;
import com.gallavio.client.controller.HttpErrorExceptionObserver;
import com.gallavio.client.controller.ServiceDisconnectionHandler;
import com.gallavio.client.controller.ServicesImportMonitor;
import com.gallavio.client.controller.logout.LogoutHandler;
import com.gallavio.client.controller.logout.MonitorNotificationInvalidCredentialsLogoutListener;
import com.gallavio.client.engine.FamilyModelMessageHandler;
import com.gallavio.client.engine.IllicitItemMessage;
import com.gallavio.client.engine.IllicitItemMessageHandler;
import com.gallavio.client.engine.InfectedItemMessage;
import com.gallavio.client.engine.InfectedItemMessageHandler;
import com.gallavio.client.engine.NetworkTaskExecutor;
import com.gallavio.client.localization.Localization;
import com.gallavio.client.mediatype.MediaTypePluginManager;
import com.gallavio.client.network.NetworkConstraintObserver;
import com.gallavio.client.network.RoamingConstraintObserver;
import com.gallavio.client.refreshable.RefreshablePluginManager;
import com.gallavio.client.services.ExternalServices;
import com.gallavio.client.source.LabelMembershipBusProxy;
import com.gallavio.client.source.WatchFolderHandler;
import com.gallavio.client.source.family.FamilyItemAdded;
import com.gallavio.client.source.family.FamilyModelChangeBusMessage;
import com.gallavio.client.source.family.FamilyPlugin;
import com.gallavio.client.upgrade.TranscodingUpgrader;
import com.gallavio.client.upgrade.easy.EasyUpgradersController;
import com.gallavio.client.watchfolders.AndroidWatchFolderHandler;
import com.gallavio.contacts.ContactsSync;
import com.gallavio.emailvalidation.MissingMandatoryEmailHandler;
import com.gallavio.firsthighlight.work.LocalPOTDWork;
import com.gallavio.http.ConnectionManager;
import com.gallavio.network.NetworkStatusObserver;
import com.gallavio.platform.PlatformEnvironment;
import com.gallavio.platform.PlatformEnvironmentImpl;
import com.gallavio.platform.PlatformFactory;
import com.gallavio.platform.storage.SQLiteTable;
import com.gallavio.platform.timer.AndroidTimerHandler;
import com.gallavio.preferences.AndroidStore;
import com.gallavio.storage.Table;
import com.gallavio.termsandcondition.MissingTermsAndConditionsHandler;
import com.gallavio.transfer.TransferTrigger;
import com.gallavio.transfer.download.PendingDownloadRepository;
import com.gallavio.transfer.upload.PendingUploadRepository;
import com.gallavio.ui.AndroidActivityClassProvider;
import com.gallavio.ui.CompositionRoot;
import com.gallavio.util.AppDefaultUncaughtExceptionHandler;
import com.gallavio.util.FileAdapter;
import com.gallavio.util.FileAppender;
import com.gallavio.util.KStringUtilsKt;
import com.gallavio.util.Log;
import com.gallavio.util.MultipleAppender;
import com.gallavio.util.RXUtils;
import com.gallavio.util.bus.BusService;
import com.swrve.sdk.SwrveIdentityResponse;
import com.swrve.sdk.SwrveSDK;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Objects;

/**
 * Application initializer.
 */
public class AppInitializer {

    /*========================================================
     * Fields
     *======================================================*/
    private static AppInitializer instance;
    /**
     * Set to true partway through init, so a repeated init returns at once. isInitialized reports
     * true from that point, even though the rest of init has not yet run.
     */
    private boolean initialized;
    /**
     * The application context, shared by all calls. i() relies on it being set, either by preInit
     * or by an earlier i(Context).
     */
    private static Context appContext;

    /**
     * Created in initObjects, and loaded there before the controller exists. It receives the
     * controller right after the controller is built.
     */
    private AndroidConfiguration configuration;

    private AndroidDisplayManager displayManager;
    private AndroidCustomization customization;
    /**
     * Stays null until initObjects builds it. getAppInitializer uses a null controller to detect a
     * re-entrant request made while the instance is still being built.
     */
    private Controller controller;
    private AndroidLocalization localization;

    /**
     * Built from the source plugin factory before the configuration, because the configuration
     * constructor takes it. It is later given the controller, and it sets up the folders, family
     * and source plugins.
     */
    private RefreshablePluginManager refreshablePluginManager;
    private NetworkTaskExecutor networkTaskExecutor;

    /**
     * Lock for creating the singleton, held for the whole of getAppInitializer, including the
     * nested init.
     */
    private static final Object mSyncObject = new Object();

    private static final String TAG_LOG = "AppInitializer";

    /**
     * Created in init right after the timer handler, and exposed through getSyncLock.
     */
    private SyncLock syncLock;

    private LabelMembershipBusProxy labelMembershipBusProxy;
    private LogFileObserver logFileObserver;
    private MissingMandatoryEmailHandler missingMandatoryEmailHandler;
    private MissingTermsAndConditionsHandler missingTermsAndConditionsHandler;
    private ExternalAccountManager externalAccountManager;

    private WatchFolderHandler watchFolderHandler;
    private AndroidMediaContentResolver contentResolver;
    private AndroidStore store;
    private IllicitItemMessageHandler illicitItemMessageHandler;
    private InfectedItemMessageHandler infectedItemMessageHandler;

    /**
     * Created with the upload scheduler and network wake-up in init, and bound at once.
     */
    private TransferTrigger uploadTrigger;
    private TransferTrigger downloadTrigger;

    private FamilyModelMessageHandler familyModelMessageHandler;
    /*========================================================
     * Constructors
     *======================================================*/
    private AppInitializer(){
        initialized = false;
    }

    /*========================================================
     * Public static methods
     *======================================================*/
    public static void preInit(Context context) {
        // Stores only the application context, so an activity or service passed in is not kept
        // alive by the static field.
        appContext = context.getApplicationContext();
    }

    /**
     * @deprecated use AppInitializer.i() instead
     */
    @Deprecated
    public static AppInitializer i(Context context) {
        // Delegates to the same locked path as i(). It also stores the context if preInit has not
        // run, which lets a later i() without arguments succeed.
        return getAppInitializer(context);
    }

    /**
     * Under mSyncObject, this either creates and initializes the singleton or returns the existing
     * one. init runs while the lock is held, so a concurrent caller waits until init finishes. A
     * same-thread call made during init can re-enter, because Java monitors are reentrant.
     */
    private static AppInitializer getAppInitializer(Context context) {
        synchronized (mSyncObject) {
            // Lets the first i(Context) call act as preInit.
            if(appContext == null) {
                preInit(context);
            }
            // First request: the new instance is assigned before init runs, so a nested call made
            // during init sees a non-null instance.
            if(instance == null) {
                instance = new AppInitializer();
                instance.init(context);
            } else if (instance.getController() == null) {
                // Reached when a call made while the controller was being built finds it still
                // null. A fresh instance is then built and initialized, replacing the partly built
                // one.
                Log.error("Controller loop", () -> "You cannot get the controller via Controller.getInstance() while you are creating it.");

                // If we get here the instance has been requested while it was still
                // creating its controller, so it holds a *Null* controller.
                // We reset the instance and create a new AppInitializer instance.
                instance = new AppInitializer();
                instance.init(context);
            }
        }
        return instance;
    }

    public static AppInitializer i() {
        // i() cannot fall back to a context of its own, so preInit or i(Context) must have run
        // first.
        if(appContext == null) {
            throw new IllegalStateException("null context, call preInit with valid application context first");
        }
        return getAppInitializer(appContext);
    }

    /**
     * @return true if the application is initialized, false otherwise.
     */
    public static boolean isInitialized() {
        // False before the first i call, and also while init is still before the point where the
        // flag is set.
        return instance != null && instance.initialized;
    }

    /*========================================================
     * Public methods
     *======================================================*/
    /**
     * @return the current controller instance, null otherwise.
     */
    public Controller getController() {
        return controller;
    }

    /**
     * @return the display manager instance.
     */
    public AndroidDisplayManager getDisplayManager() {
        // Reads the display manager through the controller rather than the displayManager field,
        // and casts it to the Android type. It returns null before the controller exists.
        return controller != null ? (AndroidDisplayManager)controller.getDisplayManager() : null;
    }

    /**
     * @return the localization implementation.
     */
    public Localization getLocalization() {
        return localization;
    }

    /**
     * @return the configuration implementation.
     */
    public AndroidConfiguration getConfiguration() {
        return configuration;
    }

    /**
     * @return the customization implementation.
     */
    public AndroidCustomization getCustomization() {
        return customization;
    }

    /**
     * @return the sync lock
     */
    public SyncLock getSyncLock() {
        return syncLock;
    }

    /*========================================================
     * Public methods
     *======================================================*/
    public RefreshablePluginManager getRefreshablePluginManager() {
        return refreshablePluginManager;
    }

    public ExternalAccountManager getExternalAccountManager() {
        return externalAccountManager;
    }

    /*========================================================
     * Private methods
     *======================================================*/

    /**
     * Initialise the application objects
     * All the initialisation task is executed ONCE: all the subsequent calls are ignored
     */
    private synchronized void init(Context context) {
        // The method is synchronized on the instance, so the check and the later assignment are
        // not interleaved between threads.
        if (initialized) {
            return;
        }
        // With no context, nothing can be built. The error is reported to Crashlytics and the
        // process is killed. The return only runs if the kill does not take effect at once.
        if (context == null) {
            Crashlytics.logException(new IllegalStateException("AppInitializer#init invoked with null context"));
            // Without a context the application components cannot be
            // initialized, so the process is terminated
            android.os.Process.killProcess(android.os.Process.myPid());
            return;
        }

        // Everything built here holds the application context. The transfer and contacts calls
        // further down take the context as passed in.
        Context appContext = context.getApplicationContext();

        // Must run first: the customization, configuration and controller used by every later step
        // are assigned inside initObjects.
        initObjects(appContext);

        // We need to initialize the TimerHandler with locks for Android
        AndroidTimerHandler.initialize(appContext, customization.isWakeLockEnabled());

        // The configured log level replaces the INFO level set by initLog, which ran before the
        // configuration existed.
        syncLock = new SyncLock();

        // Set log level from the configuration
        Log.setLogLevel(configuration.getLogLevel());

        // Init the connection factory
        ConnectionManager.getInstance().setHttpConnectionFactory(new HttpConnectionFactory());

        // The Wi-Fi lock is taken only when bandwidth saver is enabled. releaseWiFiLock below
        // frees it once the upgraders have run, so it is held only across the upgrade steps.
        initWifiLock(appContext);

        // The flag is set before the upgraders and service start-up, so an init re-entered from
        // those steps returns at once instead of repeating them.
        initialized = true;

        // Upgraders run after the controller and storage paths are ready and before anything
        // observes the labels table.
        new TranscodingUpgrader().upgradeIfNeeded();

        EasyUpgradersController.upgradeAll();

        // Every change to the label membership table is forwarded through the proxy registered
        // here.
        Table labelsMemberShipTable = controller.getLabels().getLabelsMemberShipTable();
        labelMembershipBusProxy = new LabelMembershipBusProxy();
        labelsMemberShipTable.registerObserver(labelMembershipBusProxy);

        // Releases the lock taken by initWifiLock. If no lock was taken, this does nothing.
        releaseWiFiLock();

        registerLowStorageReceiver(appContext);

        // The status observer receives the context. The constraint and roaming observers are
        // started after it.
        NetworkStatusObserver.getInstance().init(appContext);
        NetworkConstraintObserver.getInstance().init();
        RoamingConstraintObserver.getInstance().init();

        AccountQuotaHandler accountQuotaHandler = new AccountQuotaHandler(configuration);
        // Publishes the quota obtained without a connection, so observers have a value before any
        // network call.
        AccountQuotaObserver.getInstance().notify(accountQuotaHandler.getAccountQuotaWithoutConnection());

        // Each trigger is built from its service's scheduler and the shared network wake-up, and
        // bound at once. The download trigger is created the same way.
        uploadTrigger = TransferCompositionRoot.createUploadTrigger(context, UploadService.getScheduler(context), TransferNetworkWakeUp.get());
        uploadTrigger.bind();
        downloadTrigger = TransferCompositionRoot.createDownloadTrigger(context, DownloadService.getScheduler(context), TransferNetworkWakeUp.get());
        downloadTrigger.bind();

        // Binds the upload and download progress notifications, with the configuration passed in.
        UploadTransferNotification.getInstance(context, configuration).bind();
        DownloadTransferNotification.getInstance(context, configuration).bind();

        // Runs synchronously during init. Only the scheduling step it may start is posted to the
        // main thread.
        initContactsSync(context);

        // Initialize the workers on the main thread
        Completable.fromAction(() -> initializeWorkers(appContext))
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(RXUtils.DO_NOTHING, RXUtils.LOG_ERROR);

        AutoImportTroubleshootingNotification.getInstance().init(appContext);

        // Runs after the workers are posted to the main thread, so it can finish before they do.
        initializeCrashlytics();

        // Swrve identification needs both flags. If either is false, the user id is not sent.
        if (customization.isSwrveEnabled()) {
            if (customization.isSubscriberIdReportingEnabled()) {
                identifyUserWithSwrve();
            }
        }
    }

    /**
     * Runs as one action on the main thread. An exception in any step ends the action and goes to
     * RXUtils.LOG_ERROR, so the later steps are skipped.
     */
    private void initializeWorkers(Context appContext){
        scheduleSnapshotsBackup(appContext);

        schedulePeriodicRefresh();

        initAutoImport(appContext);

        initLockScreen();

        scheduleLocalPOTDWork(appContext);
    }

    private void initializeCrashlytics(){
        try {
            // The user id is hashed with SHA-256, and only the hash is set as the Crashlytics
            // identifier. Any exception, including a missing profile, is only logged.
            Crashlytics.setUserIdentifier(KStringUtilsKt.sha256(configuration.getProfileModel().getUserid()));
        } catch (Exception e) {
            Log.error(TAG_LOG, () -> "Cannot set userid in Crashlytics");
        }
    }

    private void identifyUserWithSwrve() {
        try {
            Log.info(TAG_LOG, () -> "Initializing swrve sdk");
            // requireNonNull turns a missing profile model into an exception, which the catch
            // below logs. The callbacks only log the outcome.
            SwrveSDK.identify(Objects.requireNonNull(configuration.getProfileModel()).getUserid(), new SwrveIdentityResponse() {
                @Override
                public void onSuccess(String s, String s1) {
                    Log.info(TAG_LOG, () -> "Swrve sdk correctly initialized");
                }

                @Override
                public void onError(int i, String s) {
                    Log.error(TAG_LOG, () -> "Swrve sdk initialization failed: " + s);
                }
            });
        } catch (Exception e) {
            Log.error(TAG_LOG, () -> "Swrve identifycation failed.");
        }
    }

    private void schedulePeriodicRefresh(){
        // Only the ids of the media refreshable plugins are scheduled for periodic refresh.
        ArrayList<Integer> refreshableSourcesIds = refreshablePluginManager.getMediaRefreshablePluginIds();
        PlatformFactory.createRefreshScheduler().schedulePeriodic(refreshableSourcesIds);
    }

    private void scheduleSnapshotsBackup(Context appContext){
        // Each start-up asks SnapshotBackupScheduler for periodic scheduling of snapshot backups.
        SnapshotBackupScheduler.from(appContext).schedulePeriodic();
    }

    private void scheduleLocalPOTDWork(Context context){
        // With ExistingPeriodicWorkPolicy.KEEP, a periodic job already queued under this unique id
        // is left as it is. Calling this on every start-up therefore does not reset its schedule.
        WorkManager.getInstance(context).enqueueUniquePeriodicWork(
                LocalPOTDWork.getUNIQUE_WORK_ID(),
                ExistingPeriodicWorkPolicy.KEEP,
                LocalPOTDWork.newRequest()
        );
    }

    private void initAutoImport(final Context context) {
        // Schedule watch folder if permission is granted
        int result = ContextCompat.checkSelfPermission(context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Both the content-URI trigger and the periodic auto-import job depend on
        // WRITE_EXTERNAL_STORAGE. Without it, neither is scheduled and only an info line is
        // logged.
        if (result == PackageManager.PERMISSION_GRANTED) {
            AutoImportSchedulerI autoImportScheduler = PlatformFactory.createAutoImportScheduler();
            autoImportScheduler.scheduleContentUriTrigger();
            autoImportScheduler.schedulePeriodic();
        } else {
            Log.info(TAG_LOG, () -> "Write external storage permission not granted, " +
                    "skipping watchfolder controller initialization");
        }
    }

    /**
     * The lock screen worker is scheduled only when the configuration enables the lock screen
     * background.
     */
    private void initLockScreen(){
        if(configuration.getLockScreenBackgroundStatus()){
            LockScreenWorker.schedule();
        }
    }

    /**
     * The glue object supplies every dependency of ContactsSync from the customization,
     * configuration and localization. init must be given them before initSync is called.
     */
    private void initContactsSync(Context appContext) {
        ContactsSyncGlue gloue = new ContactsSyncGlue(customization, configuration, localization);
        ContactsSync sync = ContactsSync.getInstance();
        sync.init(appContext,
                gloue.accountManager(),
                gloue.permission(),
                gloue.notificationBuilder(),
                gloue.customization(),
                gloue.configuration(),
                gloue.semaphore(),
                gloue.listener(),
                gloue.nativeAccountType(),
                gloue.nativeAccountName(),
                gloue.label_work2_phone());

        // Only when initSync returns true is the scheduler's trySchedule(false) posted to the main
        // thread. Errors go to RXUtils.LOG_ERROR.
        boolean contactSyncStarting = sync.initSync(appContext);
        if (contactSyncStarting) {
            Completable.fromAction(() -> sync.scheduler().trySchedule(false))
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .subscribe(RXUtils.DO_NOTHING, RXUtils.LOG_ERROR);
        }
    }

    /**
     * Observes the storage status (low and ok)
     */
    private void registerLowStorageReceiver(Context context) {
        // One receiver instance handles both the low-storage and storage-ok broadcasts, through
        // two filters.
        IntentFilter stopFilter = new IntentFilter(Intent.ACTION_DEVICE_STORAGE_LOW);
        IntentFilter okFilter = new IntentFilter(Intent.ACTION_DEVICE_STORAGE_OK);
        StorageBroadcastReceiver r = new StorageBroadcastReceiver();
        Log.debug(TAG_LOG, () -> "Registering StorageBroadcastReceiver");
        // Registered on the context passed in, which is the application context, so the
        // registration lasts as long as the process.
        context.registerReceiver(r, stopFilter);
        context.registerReceiver(r, okFilter);
    }

    private void initTasksExecutor() {
        // Assigned before the controller is constructed, because the executor is one of the
        // controller's constructor arguments.
        networkTaskExecutor = new NetworkTaskExecutor(1);
    }

    /**
     * Performs the basic initialization of the helper objects needed in the application.
     */
    private synchronized void initObjects(Context appContext) {
        // The customization comes first because it names the SQLite database used to initialize
        // the platform environment. Its flags are also read by initLog.
        customization = new AndroidCustomization(appContext);
        String dbName = customization.getGallavioSQLiteDbName();

        ((PlatformEnvironmentImpl) PlatformEnvironment.getInstance()).init(appContext, dbName);

        // initLog creates the log directory under the private data directory, which
        // initPrivateDataDirectory also creates. Logging is therefore ready before that call and
        // before the steps that follow.
        initTasksExecutor();

        // Creates the logs directory and sets the log file appender
        initLog(appContext);

        //install default uncaught exception handler
        AppDefaultUncaughtExceptionHandler handler = AppDefaultUncaughtExceptionHandler.installHandler();

        // Creates the application data directory location (used to store the .db and other files)
        try {
            // An IOException here is logged and start-up continues, so later steps may find the
            // directory missing.
            initPrivateDataDirectory(appContext);
        } catch (IOException e) {
            Log.error(TAG_LOG,() -> "Cannot initialize private directory", e);
        }
        // Set the database path into the storage system
        if (customization.getDBDirectory() != null) {
            // The database path is applied only when the customization returns one.
            SQLiteTable.setDBPath(customization.getDBDirectory());
        }

        // Initialize the localization
        localization = new AndroidLocalization(appContext);

        // Order matters: the plugin manager needs the factory, and the configuration needs the
        // manager.
        AndroidSourcePluginFactory sourcePluginFactory = new AndroidSourcePluginFactory(appContext);
        refreshablePluginManager = new RefreshablePluginManager(sourcePluginFactory);
        configuration = new AndroidConfiguration(appContext, customization, refreshablePluginManager);
        // load() returns whether a migration took place. The result is used after the controller
        // is attached, to report the configuration to the monitor.
        boolean migrated = configuration.load();

        // Initialize the display manager
        displayManager = new AndroidDisplayManager(appContext, localization);

        // Initialize the media content resolver to retrieve MediaItems
        contentResolver = new AndroidMediaContentResolver();

        // Initialize the watch folder handler
        watchFolderHandler = new AndroidWatchFolderHandler();

        store = new AndroidStore(appContext);

        // Initialize the controller
        controller = new Controller(configuration, customization, localization, refreshablePluginManager, displayManager, networkTaskExecutor, contentResolver, watchFolderHandler, PendingUploadRepository.getInstance(appContext), PendingDownloadRepository.getInstance(appContext), store, new AndroidActivityClassProvider(), ContentResolverHelper.Companion.getDefaultImplementation(appContext)) {};

        // We need to call setController at this point because some components such as the
        // configuration may need the controller
        configuration.setController(controller);
        // The configuration, the plugin manager and the exception handler are given their
        // collaborators only now, after the controller and configuration exist.
        refreshablePluginManager.setController(controller);
        handler.setConfiguration(configuration);

        // Only a configuration that was migrated during load is sent to the monitor, and only once
        // the controller is attached.
        if(migrated) {
            configuration.sendConfigurationInfoToMonitor(true);
        }
        externalAccountManager = new ExternalAccountManager(appContext, configuration, customization);

        // Initialize and register the plugins for the different media types
        MediaTypePluginManager.registerPlugin(new AndroidPictureMediaTypePlugin());
        // Picture, video, audio and file handling are registered in this order. Only the file
        // plugin takes the context.
        MediaTypePluginManager.registerPlugin(new AndroidVideoMediaTypePlugin());
        MediaTypePluginManager.registerPlugin(new AndroidAudioMediaTypePlugin());
        MediaTypePluginManager.registerPlugin(new AndroidFileMediaTypePlugin(appContext));
        // The services import monitor is built around the controller and handed back to it.
        ServicesImportMonitor servicesImportMonitor = new ServicesImportMonitor(controller);
        controller.setServicesImportMonitor(servicesImportMonitor);

        // Failure to set up the folders plugin is logged without stopping start-up. The family
        // setup and each source setup are isolated the same way.
        try {
            refreshablePluginManager.setupFoldersPlugin();
        } catch (Exception e) {
            Log.error(TAG_LOG, () -> "Failed to setup folders plugin", e);
        }

        try {
            // The Android views for the family docs, gallery and members tabs are set on the
            // plugin returned here.
            FamilyPlugin familyPlugin = refreshablePluginManager.setupFamilyPlugin();
            // set view class for family plugin
            familyPlugin.setDocsTabViewClass(AndroidDocsFamilyView.class);
            familyPlugin.setGalleryTabViewClass(AndroidGalleryFamilyView.class);
            familyPlugin.setMembersTabViewClass(FamilyMembersFragment.class);
        } catch (Exception e) {
            Log.error(TAG_LOG, () -> "Failed to setup family plugin", e);
        }

        // Runs after the folders and family plugins, once for each source id listed by the
        // customization.
        initSourcePlugins();

        // The logout handler is built from the controller and a listener that reports
        // invalid-credential logouts to the analytics monitor.
        MonitorNotificationInvalidCredentialsLogoutListener listener =
                new MonitorNotificationInvalidCredentialsLogoutListener(Analytics.monitor, controller.getLocalization());
        LogoutHandler logoutHandler = LogoutHandler.from(controller, listener);
        controller.setLogoutHandler(logoutHandler);

        // Both handlers are constructed with the default HTTP error observer and then started with
        // init().
        missingMandatoryEmailHandler = new MissingMandatoryEmailHandler(configuration, customization,
                HttpErrorExceptionObserver.Factory.getDefaultInstance());
        missingMandatoryEmailHandler.init();

        missingTermsAndConditionsHandler = new MissingTermsAndConditionsHandler(configuration,
                CompositionRoot.getTermsAndConditionsRepository(appContext), HttpErrorExceptionObserver.Factory.getDefaultInstance());
        missingTermsAndConditionsHandler.init();

        // External services and message handlers need the controller's logout and import monitor,
        // which are set above.
        initExternalServices();
        initNotificationHandlers();

        // Runs last in initObjects, after all the objects above are built.
        tintNativeResources(appContext);
    }

    private void initSourcePlugins() {
        // Failure for one source id is logged with that id and does not stop the others.
        for (Integer availableSource : customization.getAvailableSources()) {
            try {
                refreshablePluginManager.setupSourcePlugin(availableSource);
            } catch (Exception e) {
                Log.error(TAG_LOG, () -> "Failed to setup plugin for source: " + availableSource, e);
            }
        }
    }

    private void tintNativeResources(Context appContext){
        // The Thread's run() is called directly, so the body executes on the calling thread before
        // the method returns.
        new Thread() {
            @Override
            public void run() {
                try {
                    // Tinting of native resources
                    int glow = appContext.getResources().getIdentifier("overscroll_glow", "drawable", "android");
                    // The framework overscroll drawables are looked up by name in the "android"
                    // package and filtered with the accent colour. Any failure, such as a missing
                    // resource, is swallowed, and the default look remains.
                    int edge = appContext.getResources().getIdentifier("overscroll_edge", "drawable", "android");
                    Drawable glowDrawable = appContext.getResources().getDrawable(glow);
                    Drawable edgeDrawable = appContext.getResources().getDrawable(edge);
                    glowDrawable.setColorFilter(ColorFilters.getInstance(appContext).getAccentColorFilter());
                    edgeDrawable.setColorFilter(ColorFilters.getInstance(appContext).getAccentColorFilter());

                } catch (Exception e) {
                    // do nothing
                }
            }
        }.run();
    }

    /**
     * Creates the main private directory that will contain the internal data (db, temp files, etc.).
     */
    private void initPrivateDataDirectory(Context context) throws IOException {
        // The path comes from AndroidUtils. The directory is created only when absent, and an
        // IOException goes to the caller.
        String dataDirectory = getApplicationDataDirectory(context);
        FileAdapter dir = new FileAdapter(dataDirectory);
        if(!dir.exists()) {
            Log.debug(TAG_LOG, () -> "Creating directory " + dataDirectory);
            dir.mkdirs();
        }
    }

    /**
     * Returns the application data directory.
     */
    private String getApplicationDataDirectory(Context context) {
        // Logs the path each time. It is called by both initLog and initPrivateDataDirectory.
        String privateDataDirectory = AndroidUtils.getPrivateDataDirectory(context);
        Log.debug(TAG_LOG, () -> "Required data directory is " + privateDataDirectory);
        return privateDataDirectory;
    }

    private void initExternalServices() {
        // The external services object is built around the controller and attached to it. The
        // listener added below receives the plugin manager.
        ExternalServices externalServices = new ExternalServices(controller);
        controller.setExternalServices(externalServices);
        externalServices.addSaveExternalServiceListener(
                new ServiceDisconnectionHandler(controller.getRefreshablePluginManager()));
    }

    /**
     * Initialises the notification messages handlers.
     */
    private void initNotificationHandlers() {
        // Handlers are registered with BusService by message class, so each incoming message type
        // reaches its handler.
        illicitItemMessageHandler = new IllicitItemMessageHandler(controller);
        BusService.registerMessageHandler(IllicitItemMessage.class,
                illicitItemMessageHandler);

        infectedItemMessageHandler = new InfectedItemMessageHandler(controller);
        BusService.registerMessageHandler(InfectedItemMessage.class,
                infectedItemMessageHandler);

        familyModelMessageHandler = new FamilyModelMessageHandler(controller);
        BusService.registerMessageHandler(FamilyModelChangeBusMessage.class, familyModelMessageHandler);
        // The same family handler instance receives both the family model change messages and the
        // item added messages.
        BusService.registerMessageHandler(FamilyItemAdded.class, familyModelMessageHandler);
    }

    /**
     * Initialize the log.
     */
    private void initLog(Context context) {
        // Logging so far uses android.util.Log directly, because the app Log is set up only at the
        // end of this method.
        MultipleAppender multipleAppender = new MultipleAppender();
        StringBuilder sb = new StringBuilder();
        // The logs directory path always ends with a separator. The final info line can therefore
        // append the file name directly.
        sb.append(getApplicationDataDirectory(context)).append(FileAdapter.getFileSeparator())
                .append("logs").append(FileAdapter.getFileSeparator()); // logs dir
        try {
            FileAdapter adapter = new FileAdapter(sb.toString());
            if(!adapter.exists()) {
                android.util.Log.v(TAG_LOG, "Creating logs directory " + sb.toString());
                adapter.mkdirs();
            }
        } catch(IOException ioe) {
            android.util.Log.e(TAG_LOG, "Cannot create logs directory: " + ioe);
        }

        // The SD card flag is both passed to the appender and logged.
        boolean sdcardAvailable = PlatformFactory.createFileSystemInfo().isSDCardAvailable();

        FileAppender fa = new FileAppender(sb.toString(), "synclog.txt");
        fa.setLogContentType(!sdcardAvailable);
        // Maximum log file size is 256 × 1024 = 262,144 bytes.
        fa.setMaxFileSize(256 * 1024); // 256k
        multipleAppender.addAppender(fa);

        // Create the logs observer
        logFileObserver = new LogFileObserver(sb.toString(), "synclog.txt");
        // When the observer's listener fires, the appender's log file is closed.
        logFileObserver.setListener(() -> {
            if(fa != null) {
                fa.closeLogFile();
            }
        });
        logFileObserver.startWatching();

        // Starts at INFO with the file appender. When the customization forces trace logging, the
        // level is locked at TRACE.
        Log.initLog(multipleAppender, Log.INFO);
        if (customization.forceTraceLog()){
            Log.lockLogLevel(Log.TRACE);
        }

        Log.info(TAG_LOG, () -> "Memory card present: " + sdcardAvailable);
        Log.info(TAG_LOG, () -> "Log file created into: " + sb+"synclog.txt");
    }

    /**
     * The lock is created on first use and reused after that. It is acquired only when not already
     * held.
     */
    public void acquireWiFiLock(Context context) {
        if (wifiLock == null) {
            // Get an instance of the WifiManager
            WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL, "Gallavio sync");
        }
        if (wifiLock.isHeld() == false) {
            // Non-reference-counted mode means a single release frees the lock, however often
            // acquire was called.
            wifiLock.setReferenceCounted(false);
            wifiLock.acquire();
            Log.debug(TAG_LOG, () -> "wifi lock=" + wifiLock.toString());
        }
    }

    public void releaseWiFiLock() {
        // Null-safe: does nothing if the lock was never created or is not currently held.
        if (wifiLock != null && wifiLock.isHeld() == true) {
            Log.debug(TAG_LOG, () -> "Releasing wifi lock");
            wifiLock.release();
        }
    }

    private void initWifiLock(Context context) {
        // The lock is taken only when bandwidth saver is enabled.
        if(configuration.isBandwidthSaverEnabled()) {
            acquireWiFiLock(context);
        }
    }

    /**
     * Created lazily by acquireWiFiLock, and shared with releaseWiFiLock.
     */
    private WifiManager.WifiLock wifiLock = null;
}
