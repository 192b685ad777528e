/*
 * Gives the rest of the app static access to platform services by forwarding each call to a single
 * IPlatformFactory. That instance is created on first use by reflectively loading a fixed
 * implementation class, unless setInstance installed one earlier, which lets another
 * implementation be substituted. Every forwarding method goes through getInstance, so the first
 * call of any of them triggers the loading. The wrapper adds no behaviour of its own except the
 * createAuthenticationController overload that supplies a null handler.
 */
package com.gallavio.platform;

import com.gallavio.client.controller.AuthenticationController;
import com.gallavio.client.controller.AutoImportSchedulerI;
import com.gallavio.client.controller.Cast;
import com.gallavio.client.controller.ContentValidationSchedulerI;
import com.gallavio.client.controller.Controller;
import com.gallavio.client.controller.IUserDisabledHandler;
import com.gallavio.client.controller.LoginSuccessfulListener;
import com.gallavio.client.controller.OnFaceDetectionListener;
import com.gallavio.client.controller.Playback;
import com.gallavio.client.controller.RefreshSchedulerI;
import com.gallavio.client.controller.SpaceSaverController;
import com.gallavio.client.controller.UserDataDeleter;
import com.gallavio.client.refreshable.RefreshablePlugin;
import com.gallavio.client.ui.CroutonContent;
import com.gallavio.client.ui.Screen;
import com.gallavio.http.HttpConnectionAdapter;
import com.gallavio.profile.sapi.IProfileClient;
import com.gallavio.searchsuggestion.ILabelSearchRepository;
import com.gallavio.storage.QueryResult;
import com.gallavio.storage.Table;
import com.gallavio.util.MediaUtils;

import org.jetbrains.annotations.NotNull;

public class PlatformFactory {
    /**
     * Stays null until the first getInstance or setInstance call. Passing null to setInstance
     * makes the next getInstance load the default implementation again.
     */
    private static IPlatformFactory instance;

    /**
     * This name appears only in the error message. createInstance passes the same text as a
     * literal to Class.forName.
     */
    private static final String IMPL_CLASS_NAME =
            "com.gallavio.platform.PlatformFactoryImpl";

    public static HttpConnectionAdapter createHttpConnectionAdapterForSapi() {
        return getInstance().createHttpConnectionAdapterForSapi();
    }

    public static HttpConnectionAdapter createHttpConnectionAdapterForSyncML() {
        return getInstance().createHttpConnectionAdapterForSyncML();
    }

    public static HttpConnectionAdapter createNormalHttpConnectionAdapter() {
        return getInstance().createNormalHttpConnectionAdapter();
    }

    public static Table createTable(String name, int[] types, int key) {
        return getInstance().createTable(name, types, key);
    }

    public static Table createTable(String name, String[] fields, int[] types, int key) {
        return getInstance().createTable(name, fields, types, key);
    }

    public static Table createTable(String name, String[] stringFields, int[] byteArrayFields, int key, boolean autoincrement) {
        return getInstance().createTable(name, stringFields, byteArrayFields, key, autoincrement);
    }

    public static Table createTable(String name, String[] fields, int[] types, int[] indexedColumns, int key, boolean autoincrement) {
        return getInstance().createTable(name, fields, types, indexedColumns, key, autoincrement);
    }

    public static NetworkStatus createNetworkStatus() {
        return getInstance().createNetworkStatus();
    }

    public static DeviceInfo createDeviceInfo() {
        return getInstance().createDeviceInfo();
    }

    public static FileSystemInfo createFileSystemInfo() {
        return getInstance().createFileSystemInfo();
    }

    public static MimeTypeMap createMimeTypeMap() {
        return getInstance().createMimeTypeMap();
    }

    public static com.gallavio.platform.TimerHandler getTimerHandler() {
        return getInstance().getTimerHandler();
    }

    public static MediaUtils createMediaUtils() {
        return getInstance().createMediaUtils();
    }

    public static Playback createPlayback(QueryResult qr, RefreshablePlugin plugin) {
        return getInstance().createPlayback(qr, plugin);
    }

    /**
     * The Object is handed to the implementation unchanged, so which types are accepted depends
     * entirely on that implementation.
     */
    public static void sendToClipboard(Object url) {
        getInstance().sendToClipboard(url);
    }

    public static Object getFromClipboard() {
        return getInstance().getFromClipboard();
    }

    /**
     * Lazy creation applies. If createInstance throws, instance stays null, so every later call
     * retries the load and throws again until setInstance provides a factory.
     */
    public static IPlatformFactory getInstance() {
        if (instance == null) {
            instance = createInstance();
         }
         return instance;
    }

    /**
     * Class.forName loads the class, and newInstance runs its public no-argument constructor. Any
     * Exception is caught and rethrown as IllegalStateException with the original cause dropped.
     * This covers a missing class, a missing or inaccessible constructor, a throwing constructor,
     * and a ClassCastException when the class does not implement IPlatformFactory. Errors such as
     * ExceptionInInitializerError are not Exceptions and propagate as they are.
     */
    private static IPlatformFactory createInstance() {
        try {
            return (IPlatformFactory) Class.forName("com.gallavio.platform.PlatformFactoryImpl").newInstance();
        } catch (Exception e) {
            throw new IllegalStateException("Can't find " + IMPL_CLASS_NAME + " class");
        }
    }

    public static ItemChecker getItemChecker() {
        return getInstance().getItemChecker();
    }

    /**
     * A convenience overload that passes null as the user-disabled handler; whether null is
     * accepted is up to the implementation.
     */
    public static AuthenticationController createAuthenticationController(Screen screen, Controller controller, LoginSuccessfulListener listener, DialogManager dialogManager) {
        return PlatformFactory.createAuthenticationController(screen, controller, listener, null, dialogManager);
    }

    public static AuthenticationController createAuthenticationController(Screen screen, Controller controller, LoginSuccessfulListener listener, IUserDisabledHandler userDisabledHandler, DialogManager dialogManager) {
        return getInstance().createAuthenticationController(screen, controller, listener, userDisabledHandler, dialogManager);
    }

    public static Controller getController() {
        return getInstance().getController();
    }

    public static String getPrivateDataDirectory() {
        return getInstance().getPrivateDataDirectory();
    }

    /**
     * Replaces the factory for all later static calls. Objects already obtained from the previous
     * factory keep working with it.
     */
    public static void setInstance(IPlatformFactory instance) {
        PlatformFactory.instance = instance;
    }

    public static SpaceSaverController getSpaceSaver() {
        return getInstance().getSpaceSaver();
    }

    public static GoogleCloudMessagingTokenProvider getGoogleCloudMessagingTokenProvider() {
        return getInstance().getGoogleCloudMessagingTokenProvider();
    }

    public static DialogManager getDialogManager() {
        return getInstance().getDialogManager();
    }

    public static void tintCroutonContent(CroutonContent crouton) {
        getInstance().tintCroutonContent(crouton);
    }

    public static boolean isLowSpace() {
        return getInstance().isLowSpace();
    }

    public static UserDataDeleter createUserDataDeleter(Controller controller) {
        return getInstance().createUserDataDeleter(controller);
    }

    public static void launchFaceDetectionTask(String path, Long imageId, OnFaceDetectionListener listener) {
        getInstance().launchFaceDetectionTask(path, imageId, listener);
    }

    public static Cast getCastController() {
        return getInstance().getCastController();
    }

    public static void execSQL(String query) {
        getInstance().execSQL(query);
    }

    public static RefreshSchedulerI createRefreshScheduler() {
        return getInstance().createRefreshScheduler();
    }

    public static AutoImportSchedulerI createAutoImportScheduler() {
        return getInstance().createAutoImportScheduler();
    }

    public static ContentValidationSchedulerI createContentValidationScheduler() {
        return getInstance().createContentValidationScheduler();
    }

    /**
     * The NotNull annotation promises a non-null result, but the value comes straight from the
     * implementation without any check.
     */
    @NotNull
    public static ILabelSearchRepository getLabelSearchRepository() {
        return getInstance().getLabelSearchRepository();
    }

    /**
     * A deprecated pass-through kept in step with the interface method of the same name.
     */
    @Deprecated
    public static IProfileClient createProfileClient() {
        return getInstance().createProfileClient();
    }
}
