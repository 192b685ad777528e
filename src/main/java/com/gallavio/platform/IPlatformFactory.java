/*
 * Declares the platform services the shared client code needs, such as HTTP connection adapters,
 * storage tables, network, device and file-system info, the clipboard, timers, schedulers and
 * authentication, so that each platform supplies one implementation behind a single contract.
 * Callers normally reach it through the static PlatformFactory, which forwards each call to one
 * loaded implementation. The contract fixes only signatures: whether a create method returns a
 * fresh object and a get method a shared one is left to the implementation.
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

public interface IPlatformFactory {

    /**
     * There are three HTTP adapter variants. In the OkHttp adapter's factory methods, the SAPI
     * variant uses an authenticated client provider, and the SyncML and normal variants use an
     * unauthenticated one.
     */
    HttpConnectionAdapter createHttpConnectionAdapterForSapi();

    HttpConnectionAdapter createHttpConnectionAdapterForSyncML();

    HttpConnectionAdapter createNormalHttpConnectionAdapter();

    /**
     * The createTable overloads differ in how columns are described. The last two also take an
     * autoincrement flag, and only the fourth takes indexed columns.
     */
    Table createTable(String name, int[] types, int key);

    Table createTable(String name, String[] fields, int[] types, int key);

    Table createTable(String name, String[] stringFields, int[] byteArrayFields, int key, boolean autoincrement);

    Table createTable(String name, String[] fields, int[] types, int[] indexedColumns, int key, boolean autoincrement);

    NetworkStatus createNetworkStatus();

    DeviceInfo createDeviceInfo();

    DialogManager getDialogManager();

    FileSystemInfo createFileSystemInfo();

    String getPrivateDataDirectory();

    MimeTypeMap createMimeTypeMap();

    GoogleCloudMessagingTokenProvider getGoogleCloudMessagingTokenProvider();

    TimerHandler getTimerHandler();

    SpaceSaverController getSpaceSaver();

    MediaUtils createMediaUtils();

    Playback createPlayback(QueryResult qr, RefreshablePlugin plugin);

    /**
     * Both clipboard methods use Object, so the caller must cast what it reads back to whatever
     * type the implementation stores.
     */
    void sendToClipboard(final Object url);

    Object getFromClipboard();

    AuthenticationController createAuthenticationController(Screen screen, Controller controller, LoginSuccessfulListener listener, IUserDisabledHandler userDisabledHandler, DialogManager dialogManager);

    Controller getController();

    void tintCroutonContent(CroutonContent crouton);

    boolean isLowSpace();

    UserDataDeleter createUserDataDeleter(Controller controller);

    void launchFaceDetectionTask(String path, Long imageId, OnFaceDetectionListener listener);

    Cast getCastController();

    /**
     * Returns nothing, so it suits statements rather than queries whose rows are needed.
     */
    void execSQL(String query);

    ItemChecker getItemChecker();

    RefreshSchedulerI createRefreshScheduler();

    AutoImportSchedulerI createAutoImportScheduler();

    ContentValidationSchedulerI createContentValidationScheduler();

    ILabelSearchRepository getLabelSearchRepository();

    /**
     * Although deprecated, it stays in the contract, so every implementation must still provide
     * it.
     */
    @Deprecated
    IProfileClient createProfileClient();
}
