/*
 * Holds the application-wide services in three groups. Those passed to the protected constructor
 * are fixed for the controller's life. A second group is built lazily by synchronized getters on
 * their first call. A third group (logout handler, services import monitor, external services) is
 * injected later through setters and stays null until then. Subclasses supply the constructor's
 * collaborators, and other code reaches the instance through getInstance().
 */
package com.gallavio.client.controller;

import android.util.LruCache;

import com.gallavio.android.AppInitializer;
import com.gallavio.android.ContentResolverHelper;
import com.gallavio.client.configuration.Configuration;
import com.gallavio.client.controller.logout.LogoutHandler;
import com.gallavio.client.customization.Customization;
import com.gallavio.client.engine.NetworkTaskExecutor;
import com.gallavio.client.localization.Localization;
import com.gallavio.client.refreshable.RefreshablePluginManager;
import com.gallavio.client.services.ExternalServices;
import com.gallavio.client.source.ContentResolver;
import com.gallavio.client.source.Labels;
import com.gallavio.client.source.WatchFolderHandler;
import com.gallavio.client.ui.DisplayManager;
import com.gallavio.platform.PlatformFactory;
import com.gallavio.preferences.Store;
import com.gallavio.transfer.download.PendingDownloadRepository;
import com.gallavio.transfer.upload.PendingUploadRepository;
import com.gallavio.ui.AndroidActivityClassProvider;
import com.gallavio.util.DiskCache;
import com.gallavio.util.IDiskCache;
import com.gallavio.util.MediaUtils;

/**
 * Holds the application's shared objects. The one instance is built by AppInitializer, and
 * getInstance() returns it.
 */
public abstract class Controller {

    /**
     * The screens the DisplayManager can show. The ordinal is also used as a request code.
     */
    public enum ScreenID {
        /**
         * Constants are numbered from zero in declaration order, so this one is request code 0 and
         * SPLASH_SCREEN_ID is 1. Inserting or reordering constants shifts the code of every
         * constant after the change.
         */
        UNDEFINED_SCREEN_ID,
        SPLASH_SCREEN_ID,
        WELCOME_SCREEN_ID,
        ONBOARDING_SCREEN_ID,
        LOGIN_SCREEN_ID,
        SIGNUP_SCREEN_ID,
        SSO_LOGIN_SCREEN_ID,
        MOBILECONNECT_LOGIN_SCREEN,
        OAUTH2_WEBVIEW_SCREEN_ID,
        TERMS_OF_SERVICE_SCREEN_ID,
        EMAIL_REQUEST_SCREEN_ID,
        HOME_SCREEN_ID,
        FAMILY_SCREEN,
        ACCOUNT_SETTINGS_SCREEN_ID,
        BASIC_EDIT_PROFILE_SCREEN_ID,
        SETTINGS_SCREEN_ID,
        ABOUT_SCREEN_ID,
        WEB_VIEW_SCREEN_ID,
        BLOG_SCREEN,
        ALBUM_COLLECTION_SCREEN_ID,
        FOLDER_SCREEN_ID,
        LABEL_PICKER_SCREEN_ID,
        PICK_ITEMS_FROM_SOURCE_SCREEN_ID,
        SAVE_TO_SCREEN_ID,
        SELECTIVE_UPLOAD_SCREEN_ID,
        SEARCH_SCREEN_GALLERY_ID,
        PIC_OF_THE_DAY_PREVIEW_SCREEN_ID,
        POTD_PREVIEW_SCREEN_ID,
        SECURE_STUFF_SCREEN_ID,
        EXPAND_PHONE_SCREEN_ID,
        MY_CONNECTIONS_SCREEN_ID,
        SERVICE_AUTHENTICATOR_SCREEN_ID,
        SERVICE_VIEW_CONNECTION_SCREEN_ID,
        SERVICE_SETTINGS_SCREEN_ID,
        WATCHFOLDER_SELECTION_SCREEN_ID,
        CONTACTS_SCREEN_ID,
        SMS_BACKUP_SCREEN,
        CALL_LOG_BACKUP_SCREEN,
        APP_LIST_BACKUP_SCREEN,
        CHOOSE_SUBSCRIPTION_SCREEN_ID,
        PROMOTED_PLAN_SCREEN_ID,
        SUBSCRIPTION_PLAN_UPDATE_CONFIRMATION_SCREEN_ID
    }

    /**
     * Entries kept in the in-memory cache.
     */
    private static final int CACHE_MAX_ENTRIES = 100;

    /**
     * Set once in the constructor and exposed through plain getters.
     */
    private final Configuration configuration;
    /**
     * Package-private rather than private, so classes of this package can read it directly as well
     * as through getCustomization.
     */
    final Customization customization;
    private final Localization localization;
    private final RefreshablePluginManager refreshablePluginManager;
    private final DisplayManager displayManager;
    private final NetworkTaskExecutor networkTaskExecutor;
    private final ContentResolver contentResolver;
    private final WatchFolderHandler watchFolderHandler;
    private final PendingUploadRepository pendingUploadRepository;
    private final PendingDownloadRepository pendingDownloadRepository;
    private final Store store;
    private final AndroidActivityClassProvider activityClassProvider;
    private final ContentResolverHelper contentResolverHelper;

    /**
     * Holds at most CACHE_MAX_ENTRIES (100) entries, and adding a 101st evicts the least recently
     * used one. Android's LruCache synchronizes its own operations, so it takes no lock from this
     * class.
     */
    private final LruCache<String, Object> cache = new LruCache<>(CACHE_MAX_ENTRIES);

    /**
     * Built lazily by the synchronized getters below. Read these fields only through those
     * getters, so that two threads never build two instances.
     */
    private MediaUtils mediaUtils;
    private NotificationController notificationController;
    private IDiskCache diskCache;
    /**
     * Filled in by the setters after construction, and the getters return null until then.
     */
    private LogoutHandler logoutHandler;
    private ServicesImportMonitor servicesImportMonitor;
    private ExternalServices externalServices;
    private Labels labels;
    private LabelsSyncManager labelsSyncManager;
    private RefreshTrigger refreshTrigger;
    private DialogController dialogController;
    private BandwidthSaverController bandwidthSaverController;

    /**
     * Only stores the collaborators and creates none of the lazy services, so the constructor's
     * cost is just the field assignments.
     */
    protected Controller(Configuration configuration, Customization customization, Localization localization,
                         RefreshablePluginManager refreshablePluginManager, DisplayManager displayManager,
                         NetworkTaskExecutor networkTaskExecutor, ContentResolver contentResolver,
                         WatchFolderHandler watchFolderHandler, PendingUploadRepository pendingUploadRepository,
                         PendingDownloadRepository pendingDownloadRepository, Store store,
                         AndroidActivityClassProvider activityClassProvider,
                         ContentResolverHelper contentResolverHelper) {
        this.configuration = configuration;
        this.customization = customization;
        this.localization = localization;
        this.refreshablePluginManager = refreshablePluginManager;
        this.displayManager = displayManager;
        this.networkTaskExecutor = networkTaskExecutor;
        this.contentResolver = contentResolver;
        this.watchFolderHandler = watchFolderHandler;
        this.pendingUploadRepository = pendingUploadRepository;
        this.pendingDownloadRepository = pendingDownloadRepository;
        this.store = store;
        this.activityClassProvider = activityClassProvider;
        this.contentResolverHelper = contentResolverHelper;
    }

    /**
     * The controller AppInitializer built. Calling it while that controller is still being built
     * makes AppInitializer start over (see AppInitializer.getAppInitializer).
     */
    public static Controller getInstance() {
        // Reads the controller through AppInitializer.i() on every call rather than keeping it in
        // a static field of this class.
        return AppInitializer.i().getController();
    }

    public Configuration getConfiguration() {
        return configuration;
    }

    public Customization getCustomization() {
        return customization;
    }

    public Localization getLocalization() {
        return localization;
    }

    public RefreshablePluginManager getRefreshablePluginManager() {
        return refreshablePluginManager;
    }

    public DisplayManager getDisplayManager() {
        return displayManager;
    }

    public NetworkTaskExecutor getNetworkTaskExecutor() {
        return networkTaskExecutor;
    }

    public WatchFolderHandler getWatchFolderHandler() {
        return watchFolderHandler;
    }

    public PendingUploadRepository getPendingUploadRepository() {
        return pendingUploadRepository;
    }

    public PendingDownloadRepository getPendingDownloadRepository() {
        return pendingDownloadRepository;
    }

    public Store getStore() {
        return store;
    }

    public AndroidActivityClassProvider getActivityClassProvider() {
        return activityClassProvider;
    }

    public ContentResolverHelper getContentResolverHelper() {
        return contentResolverHelper;
    }

    /**
     * In-memory cache shared by the screens; emptied by UserDataDeleter.
     */
    public LruCache<String, Object> getCache() {
        // The same instance is returned on every call; it is created with the controller, not
        // lazily.
        return cache;
    }

    /**
     * Synchronized on the controller, so concurrent first calls create only one MediaUtils, and
     * later calls still take the lock.
     */
    public synchronized MediaUtils getMediaUtils() {
        // The null check and the assignment must stay inside the synchronized method; outside it,
        // two threads could both see null and each create an instance.
        if (mediaUtils == null) {
            mediaUtils = PlatformFactory.createMediaUtils();
        }
        return mediaUtils;
    }

    public synchronized NotificationController getNotificationController() {
        if (notificationController == null) {
            // Receives this controller itself as its dependency.
            notificationController = new NotificationController(this);
        }
        return notificationController;
    }

    public synchronized IDiskCache getDiskCache() {
        if (diskCache == null) {
            // Built from the application context held by the configuration.
            diskCache = new DiskCache(configuration.getAppContext());
        }
        return diskCache;
    }

    /**
     * The labels and their membership tables, made on first use.
     */
    public synchronized Labels getLabels() {
        if (labels == null) {
            // Unlike the labels sync manager, Labels is built without the store.
            labels = new Labels();
        }
        return labels;
    }

    public synchronized LabelsSyncManager getLabelsSyncManager() {
        if (labelsSyncManager == null) {
            // Uses getStore() rather than the field; both give the same store.
            labelsSyncManager = new LabelsSyncManager(getStore());
        }
        return labelsSyncManager;
    }

    public synchronized RefreshTrigger getRefreshTrigger() {
        if (refreshTrigger == null) {
            // Built over the plugin manager passed to the constructor.
            refreshTrigger = new RefreshTrigger(refreshablePluginManager);
        }
        return refreshTrigger;
    }

    public synchronized DialogController getDialogController() {
        if (dialogController == null) {
            // Built from the display manager and this controller.
            dialogController = new DialogController(displayManager, this);
        }
        return dialogController;
    }

    public synchronized BandwidthSaverController getBandwidthSaverController() {
        if (bandwidthSaverController == null) {
            // Calls getDialogController() while already holding this object's lock. Java monitors
            // are reentrant, so the nested synchronized call cannot deadlock, and both services
            // share one DialogController.
            bandwidthSaverController = new BandwidthSaverController(configuration, customization,
                    getDialogController(), localization);
        }
        return bandwidthSaverController;
    }

    public LogoutHandler getLogoutHandler() {
        // Returns null until setLogoutHandler has been called.
        return logoutHandler;
    }

    public void setLogoutHandler(LogoutHandler logoutHandler) {
        // Not synchronized, unlike the lazy getters, and a later call replaces the earlier
        // handler.
        this.logoutHandler = logoutHandler;
    }

    public void setServicesImportMonitor(ServicesImportMonitor servicesImportMonitor) {
        // Replaces any monitor set before.
        this.servicesImportMonitor = servicesImportMonitor;
    }

    public ExternalServices getExternalServices() {
        // Returns null until setExternalServices has been called.
        return externalServices;
    }

    public void setExternalServices(ExternalServices externalServices) {
        // A plain field write without synchronization; a later call replaces the earlier value.
        this.externalServices = externalServices;
    }
}
