package com.gallavio.platform;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.StatFs;

import com.gallavio.android.controller.AndroidAuthenticationController;
import com.gallavio.android.work.media.autoimport.AutoImportScheduler;
import com.gallavio.android.work.media.refresh.RefreshScheduler;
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
import com.gallavio.android.AndroidSpaceSaverController;
import com.gallavio.client.controller.SpaceSaverController;
import com.gallavio.client.controller.UserDataDeleter;
import com.gallavio.client.refreshable.RefreshablePlugin;
import com.gallavio.client.ui.CroutonContent;
import com.gallavio.client.ui.Screen;
import com.gallavio.http.HttpConnectionAdapter;
import com.gallavio.platform.net.AndroidNetworkStatus;
import com.gallavio.platform.net.OkHttp3ConnectionAdapter;
import com.gallavio.platform.storage.SQLiteTable;
import com.gallavio.platform.timer.AndroidTimerHandler;
import com.gallavio.platform.util.AndroidMediaUtils;
import com.gallavio.profile.sapi.IProfileClient;
import com.gallavio.searchsuggestion.ILabelSearchRepository;
import com.gallavio.storage.QueryResult;
import com.gallavio.storage.Table;
import com.gallavio.ui.CompositionRoot;
import com.gallavio.util.MediaUtils;

/**
 * The Android platform, loaded by PlatformFactory by name. Everything lives on the application
 * context and the database that AppInitializer gave PlatformEnvironmentImpl, so AppInitializer
 * must have run first.
 */
public class PlatformFactoryImpl implements IPlatformFactory {

    /** Android's own low-storage threshold: less than this share of the data volume free. */
    private static final int LOW_SPACE_PERCENTAGE = 10;

    private DialogManager dialogManager;
    private GoogleCloudMessagingTokenProvider googleCloudMessagingTokenProvider;

    private static PlatformEnvironmentImpl environment() {
        return (PlatformEnvironmentImpl) PlatformEnvironment.getInstance();
    }

    private static Context context() {
        return environment().getAppContext();
    }

    @Override
    public HttpConnectionAdapter createHttpConnectionAdapterForSapi() {
        Controller controller = Controller.getInstance();
        return OkHttp3ConnectionAdapter.getInstanceForSapi(context(), controller.getConfiguration(), controller.getCustomization());
    }

    @Override
    public HttpConnectionAdapter createHttpConnectionAdapterForSyncML() {
        return OkHttp3ConnectionAdapter.getInstanceForSyncML(context(), Controller.getInstance().getConfiguration());
    }

    @Override
    public HttpConnectionAdapter createNormalHttpConnectionAdapter() {
        return OkHttp3ConnectionAdapter.getInstanceForNormalConnection(context(), Controller.getInstance().getConfiguration());
    }

    /**
     * Without names the columns are called by their position: col0, col1...
     */
    @Override
    public Table createTable(String name, int[] types, int key) {
        String[] fields = new String[types.length];
        for (int i = 0; i < types.length; i++) {
            fields[i] = "col" + i;
        }
        return createTable(name, fields, types, null, key, false);
    }

    @Override
    public Table createTable(String name, String[] fields, int[] types, int key) {
        return createTable(name, fields, types, null, key, false);
    }

    /**
     * Callers pass the column names and their types here, as in the other forms.
     */
    @Override
    public Table createTable(String name, String[] stringFields, int[] byteArrayFields, int key, boolean autoincrement) {
        return createTable(name, stringFields, byteArrayFields, null, key, autoincrement);
    }

    @Override
    public Table createTable(String name, String[] fields, int[] types, int[] indexedColumns, int key, boolean autoincrement) {
        return new SQLiteTable(context(), environment().getDbName(), name, fields, types, indexedColumns, key, autoincrement);
    }

    @Override
    public NetworkStatus createNetworkStatus() {
        return new AndroidNetworkStatus();
    }

    @Override
    public DeviceInfo createDeviceInfo() {
        return new AndroidDeviceInfo(context());
    }

    @Override
    public synchronized DialogManager getDialogManager() {
        if (dialogManager == null) {
            dialogManager = new AndroidDialogManager();
        }
        return dialogManager;
    }

    @Override
    public FileSystemInfo createFileSystemInfo() {
        return new AndroidFileSystemInfo(context());
    }

    @Override
    public String getPrivateDataDirectory() {
        return context().getFilesDir().getAbsolutePath();
    }

    @Override
    public MimeTypeMap createMimeTypeMap() {
        return new AndroidMimeTypeMap();
    }

    @Override
    public synchronized GoogleCloudMessagingTokenProvider getGoogleCloudMessagingTokenProvider() {
        if (googleCloudMessagingTokenProvider == null) {
            googleCloudMessagingTokenProvider = new GoogleCloudMessagingTokenProvider();
        }
        return googleCloudMessagingTokenProvider;
    }

    @Override
    public TimerHandler getTimerHandler() {
        return AndroidTimerHandler.getInstance();
    }

    private SpaceSaverController spaceSaver;

    /**
     * The media sources' space saver, made on first use.
     */
    @Override
    public synchronized SpaceSaverController getSpaceSaver() {
        if (spaceSaver == null) {
            spaceSaver = new AndroidSpaceSaverController(context());
        }
        return spaceSaver;
    }

    @Override
    public MediaUtils createMediaUtils() {
        return new AndroidMediaUtils(context());
    }

    /**
     * No playback over a query result is in the tree yet.
     */
    @Override
    public Playback createPlayback(QueryResult qr, RefreshablePlugin plugin) {
        return null;
    }

    @Override
    public void sendToClipboard(Object url) {
        ClipboardManager clipboard = (ClipboardManager) context().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("url", String.valueOf(url)));
    }

    /**
     * The text of the clipboard's first item, or null when it is empty.
     */
    @Override
    public Object getFromClipboard() {
        ClipboardManager clipboard = (ClipboardManager) context().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = clipboard.getPrimaryClip();
        if (clip == null || clip.getItemCount() == 0) {
            return null;
        }
        return clip.getItemAt(0).coerceToText(context()).toString();
    }

    @Override
    public AuthenticationController createAuthenticationController(Screen screen, Controller controller, LoginSuccessfulListener listener, IUserDisabledHandler userDisabledHandler, DialogManager dialogManager) {
        return new AndroidAuthenticationController(screen, controller, listener, context(), userDisabledHandler, dialogManager);
    }

    @Override
    public Controller getController() {
        return Controller.getInstance();
    }

    /**
     * Croutons keep the snackbar's own colour (background 0).
     */
    @Override
    public void tintCroutonContent(CroutonContent crouton) {
    }

    @Override
    public boolean isLowSpace() {
        StatFs stat = new StatFs(context().getFilesDir().getAbsolutePath());
        return stat.getAvailableBytes() * 100 < stat.getTotalBytes() * LOW_SPACE_PERCENTAGE;
    }

    @Override
    public UserDataDeleter createUserDataDeleter(Controller controller) {
        return new UserDataDeleter(controller);
    }

    /**
     * No face detection task is in the tree yet.
     */
    @Override
    public void launchFaceDetectionTask(String path, Long imageId, OnFaceDetectionListener listener) {
        throw new UnsupportedOperationException("Face detection is not available");
    }

    /**
     * No cast controller is in the tree yet.
     */
    @Override
    public Cast getCastController() {
        return null;
    }

    @Override
    public void execSQL(String query) {
        SQLiteTable.getDatabase(context(), environment().getDbName()).execSQL(query);
    }

    /**
     * The tree calls no member of ItemChecker and holds no implementation.
     */
    @Override
    public ItemChecker getItemChecker() {
        return null;
    }

    @Override
    public RefreshSchedulerI createRefreshScheduler() {
        return RefreshScheduler.from(context());
    }

    @Override
    public AutoImportSchedulerI createAutoImportScheduler() {
        return AutoImportScheduler.from(context());
    }

    /**
     * No content validation scheduler is in the tree yet.
     */
    @Override
    public ContentValidationSchedulerI createContentValidationScheduler() {
        return null;
    }

    /**
     * No label search repository is in the tree yet.
     */
    @Override
    public ILabelSearchRepository getLabelSearchRepository() {
        return null;
    }

    @Deprecated
    @Override
    public IProfileClient createProfileClient() {
        return CompositionRoot.getProfileClient(context());
    }
}
