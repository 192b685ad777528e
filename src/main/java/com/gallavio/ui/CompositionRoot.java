/*
 * Builds the app's services on demand through static factory methods, so callers get wired
 * clients, repositories, engines and view models without constructing their parts themselves. The
 * class holds no fields. Shared state comes from Controller.getInstance(), which supplies the
 * configuration, customization, store, plugin manager and other long-lived parts, and
 * getConfiguration() is read again inside nearly every method. Many network clients follow one
 * path: read the configuration, get the authenticated HTTP client provider for an
 * application-level context, wrap it with a server address in an AuthenticatedRestProvider, and
 * pass that to a client. Methods that use new return a separate object on each call, so a caller
 * that needs one shared instance must keep it itself.
 */
package com.gallavio.ui;

import android.content.ContentResolver;
import android.content.Context;

import androidx.annotation.NonNull;

import com.gallavio.analytics.Analytics;
import com.gallavio.android.source.media.SingleFileImporterHelper;
import com.gallavio.android.source.media.gallery.GallerySourcePlugin;
import com.gallavio.android.widget.transfer.SingleDownloadFactory;
import com.gallavio.battery.BatteryLevelController;
import com.gallavio.battery.BatteryLevelControllerI;
import com.gallavio.blog.sapi.BlogClient;
import com.gallavio.captcha.sapi.CaptchaUrlClientFactory;
import com.gallavio.client.account.SubscriptionHandler;
import com.gallavio.client.collection.LabelCollectionFactory;
import com.gallavio.client.configuration.Configuration;
import com.gallavio.client.controller.AuthenticationController;
import com.gallavio.client.controller.BandwidthSaverController;
import com.gallavio.client.controller.Controller;
import com.gallavio.client.controller.DeleteItemsHandler;
import com.gallavio.client.controller.DialogController;
import com.gallavio.client.controller.FeaturesHelper;
import com.gallavio.client.controller.IUserDisabledHandler;
import com.gallavio.client.controller.LoginSuccessfulListener;
import com.gallavio.client.controller.PropertiesHandler;
import com.gallavio.client.controller.ServerCaps;
import com.gallavio.client.controller.SubscriptionHelper;
import com.gallavio.client.customization.Customization;
import com.gallavio.client.localization.Localization;
import com.gallavio.client.network.NetworkConstraintObserver;
import com.gallavio.client.refreshable.RefreshablePlugin;
import com.gallavio.client.refreshable.RefreshablePluginManager;
import com.gallavio.client.share.intent.impl.ShareLinkWithChooser;
import com.gallavio.client.source.BucketExtractorManager;
import com.gallavio.client.ui.DisplayManager;
import com.gallavio.client.ui.LabelRemoteBitmapsProvider;
import com.gallavio.client.ui.OpenItemStateHandler;
import com.gallavio.client.ui.Screen;
import com.gallavio.client.ui.startupflow.StartupFlowIntentSupplier;
import com.gallavio.client.watchfolders.AndroidBucketExtractorManager;
import com.gallavio.configuration.IRemoteConfiguration;
import com.gallavio.dal.BlogRepository;
import com.gallavio.dal.FaceFeatureCompat;
import com.gallavio.dal.ForcedDownloadRepository;
import com.gallavio.dal.IBlogRepository;
import com.gallavio.dal.NewHighlightsRepository;
import com.gallavio.dal.PromotedPlanRepository;
import com.gallavio.dal.email.UserEmailRepository;
import com.gallavio.dal.email.UserEmailStore;
import com.gallavio.dal.subscription.FastSubscriptionRepositoryWithRefreshFromNetwork;
import com.gallavio.dal.subscription.IUserSubscriptionRepository;
import com.gallavio.dal.subscription.RWCacheSubscriptionRepository;
import com.gallavio.dal.subscription.RemoteSubscriptionRepository;
import com.gallavio.dal.subscription.SubscriptionCacheManager;
import com.gallavio.dal.userfeature.IUserFeatureRepository;
import com.gallavio.dal.userfeature.UserFeatureRepository;
import com.gallavio.docs.DocsScreenViewModel;
import com.gallavio.domain.blog.BlogDomain;
import com.gallavio.domain.mobileconnect.MobileConnectLoginUrlProvider;
import com.gallavio.domain.profile.ProfileHelper;
import com.gallavio.domain.purchaseuponsignup.FirstActivablePlanExtractor;
import com.gallavio.domain.purchaseuponsignup.PlanToDescriptionWithPriceAndPeriod;
import com.gallavio.domain.purchaseuponsignup.PurchaseUponSignupChecker;
import com.gallavio.domain.service.GalleryItemUtil;
import com.gallavio.domain.service.IImageUrlProvider;
import com.gallavio.domain.service.ImageLoader;
import com.gallavio.domain.service.ImageUrlProvider;
import com.gallavio.domain.service.PicassoImageLoader;
import com.gallavio.domain.signup.CaptchaManager;
import com.gallavio.emailvalidation.EmailValidationConfirm;
import com.gallavio.firsthighlight.GallavioFaceDetector;
import com.gallavio.firsthighlight.IFaceDetector;
import com.gallavio.firsthighlight.ImageImporter;
import com.gallavio.firsthighlight.LocalPOTDGenerators;
import com.gallavio.firsthighlight.LocalPOTDNotification;
import com.gallavio.firsthighlight.LocalPOTDRepository;
import com.gallavio.firsthighlight.LocalPOTDTupleTransformer;
import com.gallavio.folder.sapi.FolderClient;
import com.gallavio.folder.sapi.IFolderClient;
import com.gallavio.folders.share.ISecureShareFolderFeatureCompat;
import com.gallavio.folders.share.SecureShareFolderFeatureCompatKt;
import com.gallavio.functional.Function;
import com.gallavio.functional.Supplier;
import com.gallavio.json.JsonParserImpl;
import com.gallavio.legacy.LocalItemPlayer;
import com.gallavio.media.loader.ItemsLoader;
import com.gallavio.media.mvi.MediaListViewModel;
import com.gallavio.media.sapi.IMediaClient;
import com.gallavio.media.sapi.MediaClient;
import com.gallavio.media.sapi.PictureClient;
import com.gallavio.mediasharedlinks.IMediaSharedLinksRepository;
import com.gallavio.mediasharedlinks.MediaSharedLinksRepositoryKt;
import com.gallavio.mediasharedlinks.mvi.MediaSharedLinksViewModel;
import com.gallavio.mediasharedlinks.sapi.MediaSharedLinksClientKt;
import com.gallavio.mobileconnect.sapi.MobileConnectClient;
import com.gallavio.network.NetworkStatusObserver;
import com.gallavio.onboarding.OnboardingMediaStoreInfoProvider;
import com.gallavio.onboarding.OnboardingViewModel;
import com.gallavio.platform.DialogManager;
import com.gallavio.platform.NetworkStatus;
import com.gallavio.platform.PlatformFactory;
import com.gallavio.platform.net.AndroidNetworkStatus;
import com.gallavio.preferences.Store;
import com.gallavio.preferences.StoreWrapper;
import com.gallavio.profile.sapi.IProfileClient;
import com.gallavio.profile.sapi.ProfileClient;
import com.gallavio.profile.sapi.UserEmailClient;
import com.gallavio.sapi.network.AuthenticatedRestProvider;
import com.gallavio.sapi.network.HttpClientProvider;
import com.gallavio.sapi.network.IAuthenticatedHttpClientProvider;
import com.gallavio.sapi.network.INotAuthenticatedHttpClientProvider;
import com.gallavio.sapi.network.NotAuthenticatedRestProvider;
import com.gallavio.sapisync.SapiSyncHandler;
import com.gallavio.sapisync.sapi.AuthenticatedHttpClientProviderImpl;
import com.gallavio.sapisync.sapi.ILabelSapiManager;
import com.gallavio.sapisync.sapi.LabelSapiManager;
import com.gallavio.sapisync.sapi.NotAuthenticatedHttpClientProviderImpl;
import com.gallavio.sapisync.sapi.PicOfTheDaySapiManager;
import com.gallavio.sapisync.sapi.SapiHandler;
import com.gallavio.subscription.model.Plan;
import com.gallavio.subscription.sapi.ISubscriptionClient;
import com.gallavio.subscription.sapi.SubscriptionClient;
import com.gallavio.termsandcondition.legacy.TermsAndConditionRepositoryFactory;
import com.gallavio.termsandcondition.repository.ITermsAndConditionRepository;
import com.gallavio.termsandconditions.sapi.TermsAndConditionsClient;
import com.gallavio.transfer.ForcedUploadRepository;
import com.gallavio.transfer.UploadTransferControlRepository;
import com.gallavio.transfer.download.DownloadTransferControlRepository;
import com.gallavio.transfer.upload.PendingUploadRepository;
import com.gallavio.trash.ITrashManager;
import com.gallavio.trash.TrashManager;
import com.gallavio.trash.sapi.ITrashClient;
import com.gallavio.upload.sapi.IUploadClient;
import com.gallavio.upload.sapi.UploadClient;
import com.gallavio.trash.sapi.TrashClientKt;
import com.gallavio.ui.blog.detailpost.DetailBlogPostViewModel;
import com.gallavio.ui.blog.listpost.BlogPostListViewModel;
import com.gallavio.ui.common.INavigationManager;
import com.gallavio.ui.common.ItemPlayer;
import com.gallavio.ui.common.NavigationManager;
import com.gallavio.ui.util.IItemImageHelper;
import com.gallavio.ui.util.ItemImageHelper;
import com.gallavio.ui.whatsapp.WhatsAppConfigurationPageEntryProvider;
import com.gallavio.uploadall.FirstMediaSyncChecker;
import com.gallavio.uploadall.IFirstMediaSyncChecker;
import com.gallavio.util.IDiskCache;
import com.gallavio.whatsapp.IWhatsAppConfigurationPageEntryProvider;
import com.gallavio.whatsapp.WhatsAppFileSystemInfo;
import com.gallavio.whatsapp.backup.IWhatsAppBackupEngine;
import com.gallavio.whatsapp.backup.WhatsAppBackupEngine;
import com.gallavio.whatsapp.backup.WhatsAppChatsBackupEngine;
import com.gallavio.whatsapp.backup.WhatsAppMediaBackupEngine;
import com.gallavio.whatsapp.restore.IWhatsAppRestoreEngine;
import com.gallavio.whatsapp.restore.WhatsAppChatsRestoreEngine;
import com.gallavio.whatsapp.restore.WhatsAppMediaRestoreEngine;
import com.gallavio.whatsapp.restore.WhatsAppRestoreEngine;
import com.gallavio.whatsapp.ui.WhatsAppViewModel;
import com.gallavio.whatsapp.util.WhatsAppBackupDownloader;
import com.gallavio.whatsapp.util.WhatsAppBackupUploader;
import com.gallavio.whatsapp.util.WhatsAppBackupVerifier;
import com.gallavio.whatsapp.util.WhatsAppImportHandler;
import com.gallavio.whatsapp.util.WhatsAppOldBackupHandler;
import com.gallavio.whatsapp.util.WhatsAppZipHandler;

import io.reactivex.Completable;
import io.reactivex.Single;

import okhttp3.OkHttpClient;

import org.jetbrains.annotations.NotNull;

public class CompositionRoot {

    /**
     * Wires a BlogRepository over a BlogClient that talks to the base server address through the
     * authenticated provider. The cast to IAuthenticatedHttpClientProvider relies on the object
     * from getAuthenticatedHttpClientProvider implementing that interface, otherwise Java throws
     * ClassCastException here. The same cast appears in every method that builds an
     * AuthenticatedRestProvider. A new client and repository are built per call.
     */
    public static IBlogRepository getBlogRepository() {
        Configuration configuration = getConfiguration();
        IAuthenticatedHttpClientProvider httpClientProvider = (IAuthenticatedHttpClientProvider) getAuthenticatedHttpClientProvider(configuration.getAppContext());
        BlogClient blogClient = new BlogClient(new AuthenticatedRestProvider(configuration.getBaseServerAddress(), httpClientProvider));
        return new BlogRepository(blogClient);
    }

    /**
     * Default overload: it passes the configured base server address, so captcha requests go to
     * the same server as the other clients unless a caller picks another address through the
     * overload below.
     */
    public static CaptchaManager getCaptchaManager() {
        return getCaptchaManager(getConfiguration().getBaseServerAddress());
    }

    /**
     * Captcha requests are built without credentials: the not-authenticated HTTP provider and addr
     * form the REST provider behind the captcha client factory, while the configuration goes
     * straight to CaptchaManager. Only addr chooses the target server, and the configuration's
     * base address is not read here. For example, passing a staging host sends captcha calls there
     * while CaptchaManager still holds the normal configuration.
     */
    public static CaptchaManager getCaptchaManager (String addr) {
        Configuration configuration = getConfiguration();
        INotAuthenticatedHttpClientProvider httpClientProvider = (INotAuthenticatedHttpClientProvider) getNotAuthenticatedHttpClientProvider();
        NotAuthenticatedRestProvider notAuthenticatedRestProvider = new NotAuthenticatedRestProvider(addr, httpClientProvider);

        CaptchaUrlClientFactory client = new CaptchaUrlClientFactory(notAuthenticatedRestProvider);
        return new CaptchaManager(configuration, client);
    }


    /**
     * Each call builds a new BlogRepository and BlogClient, so two BlogDomain objects from
     * separate calls never share a repository.
     */
    public static BlogDomain getBlogDomain() {
        return new BlogDomain(getBlogRepository());
    }

    public static IImageUrlProvider getImageUrlProvider() {
        return new ImageUrlProvider(getConfiguration());
    }

    /**
     * PicassoImageLoader.create gets the caller's context plus the authenticated provider built
     * for the configuration's app context, so image loads use the same authenticated provider as
     * the REST clients and not one tied to the caller's context.
     */
    public static ImageLoader getImageLoader(Context context) {
        return PicassoImageLoader.create(context, getAuthenticatedHttpClientProvider(getConfiguration().getAppContext()));
    }

    /**
     * Source of the authenticated HTTP providers used throughout this class. It hands the
     * configuration's credentials provider, the configuration, the customization and the given
     * context to AuthenticatedHttpClientProviderImpl.getInstance. Each caller passes an
     * application-level context, either configuration.getAppContext() or
     * context.getApplicationContext(). The declared return type is the base HttpClientProvider,
     * which is why callers cast the result to IAuthenticatedHttpClientProvider.
     */
    private static HttpClientProvider getAuthenticatedHttpClientProvider(Context context) {
        Configuration configuration = getConfiguration();
        Customization customization = Controller.getInstance().getCustomization();

        return AuthenticatedHttpClientProviderImpl.getInstance(
            configuration.getCredentialsProvider(),
            configuration,
            customization,
            context);
    }

    /**
     * Only the configuration goes into the not-authenticated provider. No credentials provider or
     * customization is passed, unlike the authenticated path above. The configuration is read from
     * the controller directly, which gives the same value as getConfiguration().
     */
    private static HttpClientProvider getNotAuthenticatedHttpClientProvider() {
        return NotAuthenticatedHttpClientProviderImpl
            .getInstance(Controller.getInstance().getConfiguration());
    }

    /**
     * Unlike the REST-based clients, MobileConnectClient gets the raw OkHttpClient from the
     * not-authenticated provider together with the base server address, so no REST provider
     * wrapper sits between them.
     */
    public static MobileConnectClient getMobileConnectClient () {
        HttpClientProvider httpClientProvider = getNotAuthenticatedHttpClientProvider();
        OkHttpClient httpClient = httpClientProvider.getHttpClient();
        return new MobileConnectClient(httpClient, getConfiguration().getBaseServerAddress());
    }

    /**
     * Same authenticated base-address path as the blog client. Both purchase-upon-signup checkers
     * build their remote subscription repository on a client from here.
     */
    public static ISubscriptionClient getSubscriptionClient() {
        Configuration configuration = getConfiguration();
        IAuthenticatedHttpClientProvider httpClientProvider = (IAuthenticatedHttpClientProvider) getAuthenticatedHttpClientProvider(configuration.getAppContext());
        return new SubscriptionClient(new AuthenticatedRestProvider(configuration.getBaseServerAddress(),
            httpClientProvider));
    }

    public static Localization getLocalization() {
        return Controller.getInstance().getLocalization();
    }

    public static DisplayManager getDisplayManager() {
        return Controller.getInstance().getDisplayManager();
    }

    public static DialogManager getDialogManager() {
        return PlatformFactory.getDialogManager();
    }

    /**
     * The URL is read from the customization once, when this method runs, and captured by the
     * lambda. A provider already handed out keeps returning that string even if the
     * customization's login URL changes later.
     */
    public static MobileConnectLoginUrlProvider getMobileConnectUrlProvider() {
        final String url = Controller.getInstance().getCustomization().getMobileConnectLoginUrl();
        return () -> url;
    }

    public static Configuration getConfiguration() {
        return Controller.getInstance().getConfiguration();
    }

    public static INavigationManager getNavigationManager() {
        return new NavigationManager();
    }

    /**
     * The utility gets the controller's refreshable plugin manager, the same manager that
     * getRefreshablePluginManager returns.
     */
    public static GalleryItemUtil getGalleryItemUtil() {
        return new GalleryItemUtil(Controller.getInstance().getRefreshablePluginManager());
    }

    public static NetworkStatus getNetworkStatus() {
        return new AndroidNetworkStatus();
    }

    public static AuthenticationController getAuthenticationController(Screen screen, LoginSuccessfulListener listener) {
        return PlatformFactory.createAuthenticationController(screen, Controller.getInstance(), listener, getDialogManager());
    }

    /**
     * Both overloads pass the controller and the platform dialog manager to PlatformFactory. This
     * one also forwards userDisabledHandler, so the caller decides how a disabled user is handled.
     */
    public static AuthenticationController getAuthenticationController(Screen screen, LoginSuccessfulListener listener, IUserDisabledHandler userDisabledHandler) {
        return PlatformFactory.createAuthenticationController(screen, Controller.getInstance(), listener, userDisabledHandler, getDialogManager());
    }

    public static FaceFeatureCompat getFaceFeatureCompat() {
        return new FaceFeatureCompat();
    }

    /**
     * The supplier yields a Single<Plan>. FirstActivablePlanExtractor works over a new
     * SubscriptionHandler bound to the configuration read at this call.
     */
    public static Supplier<Single<Plan>> getSinglePlanSupplier() {
        return new FirstActivablePlanExtractor(getSubscriptionHandler());
    }

    @NonNull
    private static SubscriptionHandler getSubscriptionHandler() {
        return new SubscriptionHandler(getConfiguration());
    }

    public static Supplier<Function<Plan, Completable>> getPlanPurchaser() {
        // Two nested lambdas: the Supplier returns the purchase function, and each call of that
        // function builds a new SubscriptionHandler and returns the Completable from
        // saveSubscription(plan). Nothing is constructed until a plan is passed in.
        return () -> plan -> getSubscriptionHandler().saveSubscription(plan);
    }

    /**
     * smartPurchaseUponSignup chooses the checker. For example, true gives the one that combines
     * the cached subscription repository with a network refresh, and false gives the one backed
     * only by RemoteSubscriptionRepository. The terms repository is built from the caller's
     * context, while configuration, customization and display manager come from the controller.
     */
    public static StartupFlowIntentSupplier getStartupFlowIntentSupplier(boolean smartPurchaseUponSignup, Context context) {
        Supplier<Single<Boolean>> checker = getNotCachedPurchaseUponSignupChecker();

        return new StartupFlowIntentSupplier(
            getConfiguration(),
            getCustomization(),
            getDisplayManager(),
            smartPurchaseUponSignup ? getSmartPurchaseUponSignupChecker() : checker,
            getTermsAndConditionsRepository(context));

    }

    public static Customization getCustomization() {
        return Controller.getInstance().getCustomization();
    }

    /**
     * One SubscriptionCacheManager is created and given to both the remote repository and
     * RWCacheSubscriptionRepository, so the two work through the same manager object.
     * FastSubscriptionRepositoryWithRefreshFromNetwork combines them, with the cache repository
     * first and the remote one second, and becomes the source for the checker.
     */
    private static Supplier<Single<Boolean>> getSmartPurchaseUponSignupChecker() {
        SubscriptionCacheManager subscriptionCacheManager = getSubscriptionCacheManager();

        RemoteSubscriptionRepository remoteSubscriptionRepository =
            new RemoteSubscriptionRepository(
                getSubscriptionClient(),
                subscriptionCacheManager
            );

        RWCacheSubscriptionRepository repository = new RWCacheSubscriptionRepository(subscriptionCacheManager);
        return getPurchaseUponSignupChecker(
            new FastSubscriptionRepositoryWithRefreshFromNetwork(
                repository,
                remoteSubscriptionRepository
            )
        );
    }


    /**
     * Only RemoteSubscriptionRepository is used here, with its own new SubscriptionCacheManager
     * and subscription client; no RWCacheSubscriptionRepository sits in front of it.
     */
    private static Supplier<Single<Boolean>> getNotCachedPurchaseUponSignupChecker() {
        return getPurchaseUponSignupChecker(
            new RemoteSubscriptionRepository(
                getSubscriptionClient(),
                getSubscriptionCacheManager()
            )
        );
    }

    @NonNull
    private static SubscriptionCacheManager getSubscriptionCacheManager() {
        // Builds a new manager around the controller's store on each call. The smart checker calls
        // it once and passes the result to both of its repositories, so those two share one
        // manager.
        return new SubscriptionCacheManager(Controller.getInstance().getStore());
    }

    /**
     * Shared tail of both checker paths. Whatever subscription repository is passed, the checker
     * also receives the configuration and a FeaturesHelper built from the server capabilities of
     * that configuration.
     */
    private static Supplier<Single<Boolean>> getPurchaseUponSignupChecker(IUserSubscriptionRepository userSubscriptionRepository) {

        return new PurchaseUponSignupChecker(
            userSubscriptionRepository,
            getConfiguration(),
            new FeaturesHelper(ServerCaps.from(getConfiguration())));
    }

    /**
     * Unlike the other REST clients, the picture client targets the configuration's sync URL
     * rather than the base server address.
     */
    public static PictureClient getPictureClient() {
        Configuration configuration = getConfiguration();
        IAuthenticatedHttpClientProvider httpClientProvider = (IAuthenticatedHttpClientProvider) getAuthenticatedHttpClientProvider(getConfiguration().getAppContext());
        return new PictureClient(
            new AuthenticatedRestProvider(configuration.getSyncUrl(), httpClientProvider)
        );
    }

    public static Function<Plan, String> getPlanToDescriptionFunction() {
        return PlanToDescriptionWithPriceAndPeriod.with(getLocalization());
    }

    /**
     * Same authenticated base-address path as the blog client. getSharedLinksRepository,
     * getFistMediaSyncChecker and getLocalPOTDLocalGenerator each call this and so each get their
     * own media client.
     */
    public static IMediaClient getMediaClient() {
        Configuration configuration = getConfiguration();
        IAuthenticatedHttpClientProvider httpClientProvider = (IAuthenticatedHttpClientProvider) getAuthenticatedHttpClientProvider(configuration.getAppContext());
        return new MediaClient(
            new AuthenticatedRestProvider(configuration.getBaseServerAddress(), httpClientProvider)
        );
    }

    /**
     * An upload client whose bytes sent go to progressListener.
     */
    public static IUploadClient getUploadClient(UploadClient.ProgressListener progressListener) {
        // Same authenticated base-address path as the media client. progressListener goes straight
        // into the UploadClient constructor, and a new client is built for each listener.
        Configuration configuration = getConfiguration();
        IAuthenticatedHttpClientProvider httpClientProvider = (IAuthenticatedHttpClientProvider) getAuthenticatedHttpClientProvider(configuration.getAppContext());
        return new UploadClient(
                new AuthenticatedRestProvider(configuration.getBaseServerAddress(), httpClientProvider),
                progressListener);
    }

    /**
     * Same authenticated base-address path. Each call builds a new REST provider and FolderClient.
     */
    public static IFolderClient getFolderClient () {
        Configuration configuration = getConfiguration();
        IAuthenticatedHttpClientProvider httpClientProvider = (IAuthenticatedHttpClientProvider) getAuthenticatedHttpClientProvider(configuration.getAppContext());
        return new FolderClient(
                new AuthenticatedRestProvider(configuration.getBaseServerAddress(), httpClientProvider)
        );
    }

    /**
     * The entry provider gets the caller's context, localization from the controller and a new
     * NavigationManager, because getNavigationManager constructs one on each call.
     */
    public static IWhatsAppConfigurationPageEntryProvider getWhatsAppConfigurationPageEntryProvider(Context context) {
        return new WhatsAppConfigurationPageEntryProvider(context, getNavigationManager(), getLocalization());
    }

    /**
     * Builds the whole backup graph. One WhatsAppFileSystemInfo is shared by the zip handler, the
     * old-backup handler, both sub-engines and the outer engine. The downloader is used only by
     * the old-backup handler. The media engine reuses zipHandler, while the chats engine gets a
     * second WhatsAppZipHandler with its own JSON parser. The downloader and the uploader each get
     * a separate BandwidthSaverController, because that method constructs a new one per call.
     */
    public static IWhatsAppBackupEngine getWhatsAppBackupEngine() {
        WhatsAppFileSystemInfo fileSystemInfo = new WhatsAppFileSystemInfo(PlatformFactory.createFileSystemInfo(), getConfiguration());
        WhatsAppBackupDownloader backupDownloader = new WhatsAppBackupDownloader(getFilesRefreshablePlugin(),
                new SingleDownloadFactory(Controller.getInstance()), getConfiguration(), getBandwidthSaverController());
        WhatsAppZipHandler zipHandler = new WhatsAppZipHandler(fileSystemInfo, JsonParserImpl.Companion.getNewInstance());
        WhatsAppImportHandler importHandler = new WhatsAppImportHandler(Controller.getInstance().getRefreshablePluginManager(),
                Controller.getInstance().getContentResolverHelper());
        WhatsAppBackupUploader backupUploader = new WhatsAppBackupUploader(Controller.getInstance().getPendingUploadRepository(), getConfiguration(), getBandwidthSaverController());
        // The old-backup handler gets the shared file-system info, zip handler and downloader, the
        // controller's plugin manager, and a DeleteItemsHandler bound to the files plugin and the
        // controller.
        WhatsAppOldBackupHandler whatsAppOldBackupHandler = new WhatsAppOldBackupHandler(fileSystemInfo, zipHandler, backupDownloader, Controller.getInstance().getRefreshablePluginManager(), new DeleteItemsHandler(getFilesRefreshablePlugin() , Controller.getInstance()));
        WhatsAppChatsBackupEngine chatsBackupEngine = new WhatsAppChatsBackupEngine(fileSystemInfo, new WhatsAppZipHandler(fileSystemInfo, JsonParserImpl.Companion.getNewInstance()));
        WhatsAppMediaBackupEngine mediaBackupEngine = new WhatsAppMediaBackupEngine(fileSystemInfo, zipHandler);
        return new WhatsAppBackupEngine(fileSystemInfo, chatsBackupEngine, mediaBackupEngine, importHandler, backupUploader, whatsAppOldBackupHandler);
    }

    /**
     * The chats and media restore engines share one downloader, verifier, zip handler and
     * file-system info. None of these objects is shared with the backup engine, which builds its
     * own.
     */
    public static IWhatsAppRestoreEngine getWhatsAppRestoreEngine() {
        WhatsAppFileSystemInfo fileSystemInfo = new WhatsAppFileSystemInfo(PlatformFactory.createFileSystemInfo(), getConfiguration());
        WhatsAppBackupDownloader backupDownloader = new WhatsAppBackupDownloader(getFilesRefreshablePlugin(),
                new SingleDownloadFactory(Controller.getInstance()), getConfiguration(), getBandwidthSaverController());
        WhatsAppBackupVerifier backupVerifier = new WhatsAppBackupVerifier(fileSystemInfo);
        WhatsAppZipHandler zipHandler = new WhatsAppZipHandler(fileSystemInfo, JsonParserImpl.Companion.getNewInstance());
        WhatsAppChatsRestoreEngine chatsRestoreEngine = new WhatsAppChatsRestoreEngine(backupDownloader, backupVerifier, zipHandler, fileSystemInfo);
        WhatsAppMediaRestoreEngine mediaRestoreEngine = new WhatsAppMediaRestoreEngine(backupDownloader, backupVerifier, zipHandler, fileSystemInfo);
        return new WhatsAppRestoreEngine(chatsRestoreEngine, mediaRestoreEngine);
    }

    /**
     * The view model ends up with three separately built WhatsAppFileSystemInfo objects: one
     * inside the backup engine, one inside the restore engine and its own. Each is made from
     * PlatformFactory.createFileSystemInfo() and the configuration.
     */
    public static WhatsAppViewModel getWhatsAppViewModel() {
        return new WhatsAppViewModel(getWhatsAppBackupEngine(), getWhatsAppRestoreEngine(), new WhatsAppFileSystemInfo(PlatformFactory.createFileSystemInfo(), getConfiguration()));
    }

    /**
     * Looks the files plugin up by FILES_ID in the controller's plugin manager on every call
     * instead of keeping it. getWhatsAppBackupEngine calls this twice, and
     * createDocsScreenViewModel reads its metadata table through it.
     */
    public static RefreshablePlugin getFilesRefreshablePlugin() {
        return Controller.getInstance().getRefreshablePluginManager().getRefreshablePlugin(RefreshablePluginManager.FILES_ID);
    }

    /**
     * Builds ServerCaps from the configuration read at this call and wraps them in a new
     * FeaturesHelper. getPurchaseUponSignupChecker constructs the same pair inline.
     */
    public static FeaturesHelper getFeaturesHelper() {
        return new FeaturesHelper(ServerCaps.from(getConfiguration()));
    }

    public static IUserFeatureRepository getUserFeatureRepository() {
        return UserFeatureRepository.getNewInstance();
    }

    /**
     * Each call builds a new controller with a new DialogController over the display manager and
     * the controller, together with configuration, customization and localization from the
     * controller.
     */
    public static BandwidthSaverController getBandwidthSaverController() {
        return new BandwidthSaverController(getConfiguration(),
                getCustomization(),
                new DialogController(getDisplayManager(), Controller.getInstance()),
                getLocalization());
    }

    @NonNull
    private static AuthenticatedRestProvider getAuthenticatedRestProvider(Context context) {
        IAuthenticatedHttpClientProvider httpClientProvider = (IAuthenticatedHttpClientProvider) getAuthenticatedHttpClientProvider(context.getApplicationContext());
        return new AuthenticatedRestProvider(Controller.getInstance()
            .getConfiguration()
            .getBaseServerAddress(),
            httpClientProvider);
    }

    @NonNull
    public static ItemPlayer getItemPlayer() {
        return new LocalItemPlayer();
    }

    @NonNull
    public static UserEmailClient getUserEmailClient(Context context) {
        // Authenticated REST provider built from the application context of the given context.
        return new UserEmailClient(getAuthenticatedRestProvider(context));
    }

    @NonNull
    public static com.gallavio.emailvalidation.EmailValidationConfirm getUserEmailValidationConfirm(Screen screen) {
        // The email repository is built with screen.getUiScreen() as its context. The network
        // status comes from PlatformFactory.createNetworkStatus(), not from getNetworkStatus(),
        // and the dialog manager is taken from PlatformFactory directly.
        return new EmailValidationConfirm(
            screen,
            getUserEmailRepository(screen.getUiScreen()),
            Controller.getInstance().getDisplayManager(),
            Controller.getInstance().getLocalization(),
            PlatformFactory.getDialogManager(),
            PlatformFactory.createNetworkStatus()
        );
    }

    @NotNull
    public static UserEmailRepository getUserEmailRepository(Context context) {
        // UserEmailRepository.getInstance is called with a newly built client and a new
        // UserEmailStore on each call.
        return UserEmailRepository.getInstance(getUserEmailClient(context), getUserEmailStore());
    }

    @NotNull
    public static UserEmailStore getUserEmailStore() {
        return new UserEmailStore(getConfiguration());
    }

    /**
     * Combines the controller with its configuration and localization, a new AndroidNetworkStatus,
     * a profile client over the context's application-level REST provider, and a new
     * FeaturesHelper.
     */
    public static ProfileHelper getProfileHelper(Context context) {
        return new ProfileHelper(Controller.getInstance(),
                getConfiguration(),
                getLocalization(),
                getNetworkStatus(),
                getProfileClient(context),
                getFeaturesHelper()
        );
    }

    public static IProfileClient getProfileClient(Context context) {
        return new ProfileClient(getAuthenticatedRestProvider(context));
    }

    public static LabelCollectionFactory getLabelCollectionFactory() {
        return new LabelCollectionFactory(getLabelSapiManager());
    }

    public static LabelRemoteBitmapsProvider getLabelRemoteBitmapProvider() {
        return new LabelRemoteBitmapsProvider(getLabelSapiManager());
    }

    public static NewHighlightsRepository getNewHighlightsRepository() {
        return NewHighlightsRepository.getInstance();
    }

    /**
     * Both handlers take the same configuration, and SapiHandler also gets the configuration's
     * credentials provider. The label collection factory and the remote bitmaps provider each
     * receive a separate manager from here.
     */
    private static ILabelSapiManager getLabelSapiManager() {
        final Configuration configuration = getConfiguration();

        final SapiHandler sapiHandler = new SapiHandler(configuration, configuration.getCredentialsProvider());
        final SapiSyncHandler sapiSyncHandler = new SapiSyncHandler(configuration);

        return new LabelSapiManager(
                sapiHandler,
                sapiSyncHandler
        );
    }

    private static Controller getController(){
        return Controller.getInstance();
    }

    public static Store getStore(){
      return getController().getStore();
    }

    /**
     * Builds a TermsAndConditionRepositoryFactory from server capabilities, a terms client over
     * the context's application-level REST provider, the store, the configuration and a properties
     * handler. It then returns the result of createRepository and keeps no reference to the
     * factory.
     */
    public static ITermsAndConditionRepository getTermsAndConditionsRepository(Context context){
        return new TermsAndConditionRepositoryFactory(
            ServerCaps.from(getConfiguration()),
                new TermsAndConditionsClient(getAuthenticatedRestProvider(context)),
                getStore(),
                getConfiguration(),
                getPropertiesHandler()
        ).createRepository();
    }

    /**
     * Returns the Firebase implementation exposed on the interface's companion.
     * createOnboardingViewModel takes its remote configuration from here.
     */
    public static IRemoteConfiguration getRemoteConfiguration(){
        return IRemoteConfiguration.Companion.getFirebaseImplementation();
    }

    /**
     * The share chooser gets the caller's context and the controller, and the repository comes
     * from getSharedLinksRepository.
     */
    public static MediaSharedLinksViewModel getSharedLinksViewModel(Context context) {
        return new MediaSharedLinksViewModel(
            getSharedLinksRepository(),
            new ShareLinkWithChooser(context, getController())
        );
    }

    /**
     * The REST provider built here feeds only the shared-links client. getMediaClient builds a
     * separate provider and media client for the repository's second argument, so one call opens
     * two authenticated REST providers.
     */
    public static IMediaSharedLinksRepository getSharedLinksRepository() {
        Configuration configuration = getConfiguration();
        IAuthenticatedHttpClientProvider httpClientProvider = (IAuthenticatedHttpClientProvider) getAuthenticatedHttpClientProvider(configuration.getAppContext());
        return MediaSharedLinksRepositoryKt.createDefaultImplementation(
                MediaSharedLinksClientKt.createDefaultImplementation(
                        new AuthenticatedRestProvider(configuration.getBaseServerAddress(), httpClientProvider)
                ),
                getMediaClient()
        );
    }

    private static PropertiesHandler getPropertiesHandler() {
        return new PropertiesHandler(getController());
    }

    /**
     * The checker gets the configuration and a new media client from getMediaClient.
     */
    public static IFirstMediaSyncChecker getFistMediaSyncChecker() {
        return new FirstMediaSyncChecker(getConfiguration(), getMediaClient());
    }

    @NotNull
    public static MediaListViewModel getMediaListViewModel(@NotNull ItemsLoader itemsLoader) {
        return new MediaListViewModel(itemsLoader);
    }

    @NotNull
    public static IItemImageHelper getItemImageHelper(Context context) {
        // The image loader is created with the application context of the given context, while
        // ItemImageHelper itself keeps the context that was passed in.
        return new ItemImageHelper(context, getCustomization(), getImageLoader(context.getApplicationContext()), getImageUrlProvider());
    }

    public static LocalPOTDGenerators.Local getLocalPOTDLocalGenerator() {
        // The content resolver comes from the configuration's app context and not from any caller
        // context. The controller's store is wrapped in a new StoreWrapper, and the generator also
        // receives a new media client and the platform media utils.
        ContentResolver contentResolver = getConfiguration().getAppContext().getContentResolver();
        StoreWrapper store = new StoreWrapper(getController().getStore());

        IMediaClient mediaClient = getMediaClient();

        return new LocalPOTDGenerators.Local(
                contentResolver,
                mediaClient,
                store,
                PlatformFactory.createMediaUtils()
        );
    }

    public static LocalPOTDGenerators.Remote getLocalPOTDRemoteGenerator() {
        // This generator gets its own StoreWrapper over the controller's store and the
        // PicOfTheDaySapiManager from getNewInstance.
        StoreWrapper store = new StoreWrapper(getController().getStore());
        PicOfTheDaySapiManager sapiManager = PicOfTheDaySapiManager.getNewInstance();
        return new LocalPOTDGenerators.Remote(store, sapiManager);
    }

    public static LocalPOTDNotification getLocalPOTDNotification(){
        // The notification goes through the controller's notification controller.
        return new LocalPOTDNotification(getController().getNotificationController());
    }

    /**
     * Assembles the picture-of-the-day repository from a content resolver, a new face detector, a
     * wrapped store, the controller's disk cache, an importer lambda, a content-info wrapper, a
     * notification and both generators. The local and remote generators each create their own
     * StoreWrapper, so the repository and the two generators hold three separate wrappers over the
     * controller's store.
     */
    public static LocalPOTDRepository getLocalPOTDRepository() {
        final ContentResolver contentResolver = getConfiguration().getAppContext().getContentResolver();
        final IFaceDetector faceDetector = getFaceDetector();
        final StoreWrapper store = new StoreWrapper(getController().getStore());
        final IDiskCache cache = getController().getDiskCache();
        // The importer is a lambda, so nothing inside it runs until the repository calls it with a
        // file and a possibly null creation date. The gallery plugin and the app context are
        // looked up at that time, not when the repository is built.
        final ImageImporter imageImporter = (file, creationDate) -> {
            // The plugin found under GALLERY_ID is cast to GallerySourcePlugin below. A plugin of
            // any other type there would raise ClassCastException on every import.
            final RefreshablePlugin refreshablePlugin = getController().getRefreshablePluginManager().getRefreshablePlugin(RefreshablePluginManager.GALLERY_ID);
            // With no creation date, no tuple transformer is passed and the import runs without
            // one.
            final LocalPOTDTupleTransformer localPOTDTupleTransformer = creationDate == null ? null : new LocalPOTDTupleTransformer(creationDate);
            // handleFileImportAndUpload gets the app context, the file, the gallery plugin, a
            // result handler and the optional tuple transformer, and reports its outcome through
            // the handler lambda.
            SingleFileImporterHelper.INSTANCE.handleFileImportAndUpload(
                    getConfiguration().getAppContext(),
                    file,
                    (GallerySourcePlugin) refreshablePlugin,
                    operationResult -> {
                        // Only the untouched-item result is turned into
                        // LocalPictureAlreadyImported. Every other result passes through this
                        // handler without any action.
                        if (operationResult == SingleFileImporterHelper.ErrorHandler.Companion.getOPERATION_RESULT_DIGITAL_LIFE_ITEM_UNTOUCHED()){
                            throw new ImageImporter.LocalPictureAlreadyImported();
                        }

                    },
                    localPOTDTupleTransformer
            );
        };

        LocalPOTDRepository.ContentUtilsWrapper localPOTDContentInfoGen = new LocalPOTDRepository.ContentUtilsWrapper();

        return new LocalPOTDRepository(
                getConfiguration().getAppContext(),
                contentResolver,
                store,
                cache,
                imageImporter,
                localPOTDContentInfoGen,
                getLocalPOTDNotification(),
                faceDetector,
                getLocalPOTDLocalGenerator(),
                getLocalPOTDRemoteGenerator()
        );
    }

    @NotNull
    public static ISecureShareFolderFeatureCompat getSecureShareFolderFeatureCompat () {
        // The default implementation gets a new user feature repository and a new FeaturesHelper
        // built from the current server capabilities.
        return SecureShareFolderFeatureCompatKt.createDefaultImplementation( getUserFeatureRepository(), getFeaturesHelper() );
    }

    @NotNull
    public static PromotedPlanRepository getPromotedPlanRepository() {
        return new PromotedPlanRepository();
    }

    @NotNull
    public static SubscriptionHelper getSubscriptionHelper() {
        return SubscriptionHelper.getNewInstance();
    }

    public static ITrashManager getTrashManager() {
        Configuration configuration = getConfiguration();
        IAuthenticatedHttpClientProvider httpClientProvider = (IAuthenticatedHttpClientProvider) getAuthenticatedHttpClientProvider(configuration.getAppContext());
        // The trash client and TrashManager both take their server address and server capabilities
        // from the configuration read at this call.
        ITrashClient client = TrashClientKt.createDefaultImplementation(new AuthenticatedRestProvider(configuration.getBaseServerAddress(), httpClientProvider));
        return new TrashManager(client, ServerCaps.from(getConfiguration()));
    }

        public static BucketExtractorManager getBucketExtractorManager(Context context) {
        // The Android extractor gets the controller's watch-folder handler and the caller's
        // context as given, not its application context.
        return new AndroidBucketExtractorManager(getController().getWatchFolderHandler(), context);
    }

    public static BlogPostListViewModel getBlogPostListViewModel(){
        // Each view model gets its own BlogDomain, repository and BlogClient, because
        // getBlogDomain builds that chain again on each call.
        return new BlogPostListViewModel(getBlogDomain(),getConfiguration());
    }

    public static DetailBlogPostViewModel getDetailBlogPostViewModel(){
        return new DetailBlogPostViewModel(getBlogDomain());
    }

    public static RefreshablePluginManager getRefreshablePluginManager(){
        return getController().getRefreshablePluginManager();
    }

    public static IFaceDetector getFaceDetector() {
        // Each call builds a new detector bound to the configuration's app context, so
        // getLocalPOTDRepository gets its own detector.
        return new GallavioFaceDetector(getConfiguration().getAppContext());
    }

    public static BatteryLevelControllerI getBatteryLevelController() {
        // The battery threshold comes from the customization and goes to
        // BatteryLevelController.getInstance together with the app context.
        return BatteryLevelController.getInstance(
                getConfiguration().getAppContext(),
                getCustomization().getBatteryLevelThreshold()
        );
    }

    public static OpenItemStateHandler createOpenItemStateHandler(RefreshablePlugin refreshablePlugin) {
        // The battery controller is fetched once and passed twice, so ForcedUploadRepository and
        // the handler receive the same object. The other collaborators come from the controller,
        // the store, and the getInstance methods of the observers and repositories.
        final BatteryLevelControllerI batteryLevelController = getBatteryLevelController();
        return new OpenItemStateHandler(
                getController(),
                refreshablePlugin,
                getController().getPendingUploadRepository(),
                getController().getPendingDownloadRepository(),
                NetworkStatusObserver.getInstance(),
                NetworkConstraintObserver.getInstance(),
                UploadTransferControlRepository.Factory.getInstance(getStore()),
                DownloadTransferControlRepository.getInstance(),
                ForcedUploadRepository.getInstance(getStore(), batteryLevelController),
                ForcedDownloadRepository.getInstance(),
                batteryLevelController
        );
    }

    public static OnboardingViewModel createOnboardingViewModel(){
        // The view model gets a new media store info provider, the Firebase remote configuration
        // and Analytics.monitor.
        return new OnboardingViewModel(
                new OnboardingMediaStoreInfoProvider(),
                getRemoteConfiguration(),
                Analytics.monitor
        );
    }

    public static DocsScreenViewModel createDocsScreenViewModel(Context ctx) {
        // This view model takes its pending upload repository from
        // PendingUploadRepository.getInstance(ctx), unlike the WhatsApp uploader and the open-item
        // handler, which read it from the controller. The metadata table comes from the files
        // plugin looked up by FILES_ID.
        return new DocsScreenViewModel(
                PendingUploadRepository.getInstance(ctx),
                getController().getContentResolverHelper(),
                getFilesRefreshablePlugin().getMetadataTable()
        );
    }
}
