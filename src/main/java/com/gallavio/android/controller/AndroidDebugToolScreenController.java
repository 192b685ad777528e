/*
 * Builds the list of debug actions shown by the debug tool screen and runs whichever one the user
 * picks. The constructor reads its collaborators from the shared Controller. initScreen sets up
 * the action bar and hands the screen a fresh Vector from computeOptions, and optionSelected later
 * calls run on the chosen entry. Each option is a non-static inner class that reads this
 * controller's fields, so options exist only after construction has filled them. Options log table
 * contents or app state through Log, show a message or dialog, flip a runtime flag, or start work
 * through RxJava or Firebase tasks whose results arrive later on the main thread.
 */
package com.gallavio.android.controller;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import androidx.work.WorkManager;

import com.crashlytics.android.Crashlytics;
import com.gallavio.android.InvitationToRate;
import com.gallavio.android.activities.AndroidDebugToolScreen;
import com.gallavio.client.configuration.Configuration;
import com.gallavio.client.controller.Controller;
import com.gallavio.client.controller.UnprotectedItemsNotifier;
import com.gallavio.client.refreshable.RefreshablePluginManager;
import com.gallavio.client.source.Labels;
import com.gallavio.client.source.SourcePlugin;
import com.gallavio.client.source.family.FamilyPlugin;
import com.gallavio.client.ui.DisplayManager;
import com.gallavio.contacts.ContactsSync;
import com.gallavio.platform.PlatformFactory;
import com.gallavio.platform.net.OkHttp3ConnectionAdapter;
import com.gallavio.storage.QueryResult;
import com.gallavio.storage.Table;
import com.gallavio.storage.TableUtils;
import com.gallavio.util.AndroidLogAppender;
import com.gallavio.util.Appender;
import com.gallavio.util.Log;
import com.gallavio.util.MultipleAppender;
import com.gallavio.util.RXUtils;
import com.gallavio.util.bus.Bus;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * Holds no state that changes after construction: every field is final and set once, and each
 * option reads these fields at run time instead of keeping its own copies.
 */
public class AndroidDebugToolScreenController {

    /**
     * Instance tag that the inner options without their own TAG_LOG fall back to, namely
     * LogLabels, LogLabelsMembership, GetFirebaseInstanceId and GetFirebaseInstanceToken. Options
     * that declare a static TAG_LOG shadow it.
     */
    protected final String TAG_LOG = AndroidDebugToolScreenController.class.getSimpleName();

    private final RefreshablePluginManager refreshablePluginManager;
    private final Controller controller;
    private final AndroidDebugToolScreen debugToolScreen;
    private final DisplayManager displayManager;
    private final Configuration configuration;

    /**
     * Reads the display manager, configuration and plugin manager from the controller once. The
     * options below use these cached references, apart from the few that go back to
     * Controller.getInstance() directly.
     */
    public AndroidDebugToolScreenController(AndroidDebugToolScreen screen, Controller controller) {
        this.debugToolScreen = screen;
        this.controller = controller;
        this.displayManager = controller.getDisplayManager();
        this.configuration = controller.getConfiguration();
        this.refreshablePluginManager = controller.getRefreshablePluginManager();
    }


    /**
     * Base type for every menu entry: a label to show and an action to perform. Being an inner
     * class, each instance is bound to the enclosing controller and can reach its fields.
     */
    public abstract class DebugToolOption {
        public abstract String getLabel();

        public abstract void run();

        /**
         * Returns the label, so any code that renders an option as a string shows its label rather
         * than an object identity.
         */
        @Override
        public String toString() {
            return getLabel();
        }
    }

    /**
     * Creates a new Vector on every call, so each call also creates new option objects. Entries
     * appear in the order they are added. The per-source entries depend on which sources are
     * registered at the moment of the call.
     */
    private Vector<DebugToolOption> computeOptions() {

        Vector<DebugToolOption> v = new Vector<DebugToolOption>();

        v.add(new ToogleLogcatOption());
        v.add(new ShowScreenSize());
        v.add(new ResetWorkManager());
        v.add(new ToggleNetworkLogging());

        v.add(new LogExtSdCardFiles());

        v.add(new OpenWebViewOption());

        v.add(new LogLastCrashReportOption());
        v.add(new LogStoragesOption());

        v.add(new LogTaskExecutorStatusOption());

        v.add(new LogBusStatusOption());

        v.add(new ToggleBusVerboseModeOption());

        v.add(new CheckUnprotectedItems());

        // Adds two entries for each registered source that reports isMedia, and none for the
        // others. With media sources A and B, the list gets A metadata, A excluded, B metadata, B
        // excluded, in enumeration order, between CheckUnprotectedItems and the folders option.
        // With no media source, this loop adds nothing.
        for (Enumeration<SourcePlugin> e = refreshablePluginManager.getRegisteredSources(); e.hasMoreElements(); ) {
            SourcePlugin source = e.nextElement();
            if (source.isMedia()) {
                v.add(new LogSourceMetadataOption(source));
                v.add(new LogExcludedMetadataOption(source));
            }
        }

        v.add(new LogFoldersMetadataOption());
        // The family options fetch their FamilyPlugin in a field initializer. The plugin is
        // therefore looked up here, while the list is built, and not when the option runs.
        v.add(new LogFamilyMetadataOption());
        v.add(new LogFamilyMembersOption());
        v.add(new LogFamilyInvitesOption());

        v.add(new PackageInfos());

        v.add(new AnalyticsInfos());

        v.add(new ShowDeviceId());

        v.add(new LogLabels());
        v.add(new LogLabelsMembership());

        v.add(new TriggerOauthTokenRefresh());

        v.add(new ShowAdvertisingClientId());

        v.add(new ShowCloudMessagingToken());

        v.add(new ResetContactsAnchor());

        v.add(new TriggerContactsSync());

        v.add(new GetFirebaseInstanceId());

        v.add(new GetAuthType());

        v.add(new ShowInvitationToRate());

        v.add(new CrashTheApp());
        v.add(new GetFirebaseInstanceToken());

        return v;
    }

    /**
     * Must run once the screen exists, because it touches the screen's support action bar. Options
     * are computed at this point, so a source registered afterwards gets entries only when
     * initScreen runs again.
     */
    public void initScreen() {

        // Prepare the action bar
        debugToolScreen.getSupportActionBar().setTitle("Debug Tool");
        debugToolScreen.getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        // The screen receives the whole Vector at once. The same option instances are later passed
        // back to optionSelected.
        debugToolScreen.setOptions(computeOptions());

    }

    /**
     * Runs the option synchronously on the caller's thread. Options that need background work,
     * such as the advertising id or Firebase lookups, switch threads themselves.
     */
    public void optionSelected(DebugToolOption option) {
        option.run();
    }

    /**
     * One instance per media source, holding that source for both its label and its run.
     */
    private class LogSourceMetadataOption extends DebugToolOption {
        private static final String TAG_LOG = "LogSourceMetadataOption";
        private final SourcePlugin sourcePlugin;

        public LogSourceMetadataOption(SourcePlugin p) {
            this.sourcePlugin = p;
        }

        @Override
        public String getLabel() {
            return "Log metadata for source " + sourcePlugin.getTag();
        }

        @Override
        public void run() {
            Log.info(TAG_LOG, "Current metadata for source " + sourcePlugin.getTag() + ":");
            // A source may have no metadata table; that case logs a fixed line instead of table
            // content.
            Table t = sourcePlugin.getMetadataTable();
            if (t == null) {
                Log.info(TAG_LOG, "No metadata for this source");
            } else {
                Log.info(TAG_LOG, TableUtils.getContentAsString(t));
            }
        }
    }

    /**
     * Companion to LogSourceMetadataOption for the same source, dumping its excluded-items table
     * instead of the main metadata table.
     */
    public class LogExcludedMetadataOption extends DebugToolOption {
        private static final String TAG_LOG = "LogExcludedMetadataOption";
        private final SourcePlugin sourcePlugin;

        public LogExcludedMetadataOption(SourcePlugin p) {
            this.sourcePlugin = p;
        }

        @Override
        public String getLabel() {
            return "Log excluded metadata for " + sourcePlugin.getTag();
        }

        @Override
        public void run() {
            Log.info(TAG_LOG, "Current excluded metadata for source " + sourcePlugin.getTag() + ":");

            // The table is passed to TableUtils exactly as the source returns it.
            Table excludedMetadataTable = sourcePlugin.getExcludedMetadataTable();
            Log.info(TAG_LOG, TableUtils.getContentAsString(excludedMetadataTable));
        }
    }

    private class LogFoldersMetadataOption extends DebugToolOption {
        private static final String TAG_LOG = "LogFoldersMetadataOption";

        public LogFoldersMetadataOption() {
        }

        @Override
        public String getLabel() {
            return "Log metadata for folders";
        }

        @Override
        public void run() {
            Log.info(TAG_LOG, "Current metadata for folders:");
            // The table comes from the folders source held by the plugin manager, not from any
            // media source. A null table logs a fixed line instead.
            Table t = refreshablePluginManager.getFoldersSource().getFoldersTable();
            if (t == null) {
                Log.info(TAG_LOG, "No metadata for this folder");
            } else {
                Log.info(TAG_LOG, TableUtils.getContentAsString(t));
            }
        }
    }


    private class LogFamilyMembersOption extends DebugToolOption {
        private static final String TAG_LOG = "LogFamilyMembersOption";
        /**
         * Captured when the option is constructed during computeOptions. Every later run uses this
         * same plugin reference.
         */
        private FamilyPlugin familyPlugin = refreshablePluginManager.getFamilyPlugin();

        public LogFamilyMembersOption() {
        }

        @Override
        public String getLabel() {
            return "Log family members";
        }

        @Override
        public void run() {
            Log.info(TAG_LOG, "Family members:");
            // Dumps the table behind the family members collection through the same TableUtils
            // formatter the other options use.
            Table t = familyPlugin.getFamilyMembers().getTable();

            Log.info(TAG_LOG, TableUtils.getContentAsString(t));
        }
    }

    private class LogFamilyInvitesOption extends DebugToolOption {
        private static final String TAG_LOG = "LogFamilyMembersOption";
        /**
         * Same capture-at-construction rule as in LogFamilyMembersOption.
         */
        private FamilyPlugin familyPlugin = refreshablePluginManager.getFamilyPlugin();

        public LogFamilyInvitesOption() {
        }

        @Override
        public String getLabel() {
            return "Log family invites";
        }

        @Override
        public void run() {
            Log.info(TAG_LOG, "Family invites:");
            // Dumps the table behind the family invites collection.
            Table t = familyPlugin.getFamilyInvites().getTable();

            Log.info(TAG_LOG, TableUtils.getContentAsString(t));
        }
    }


    /**
     * Formats the family metadata table by hand instead of through TableUtils: one header line of
     * column names, then one log line per row.
     */
    private class LogFamilyMetadataOption extends DebugToolOption {
        private static final String TAG_LOG = "LogFamilyMetadataOption";

        private LogFamilyMetadataOption() {
        }

        @Override
        public String getLabel() {
            return "Log family metadata ";
        }

        @Override
        public void run() {
            Log.info(TAG_LOG, "Current family metadata ");
            Table t = refreshablePluginManager.getFamilyPlugin().getMetadataTable();
            if (t == null) {
                Log.info(TAG_LOG, "No metadata for family");
            } else {
                try {
                    // The table must be opened before getArity, getColName and query are used. The
                    // finally block closes it on both the normal and the failing path, and an
                    // IOException from close is swallowed so it cannot hide the logged result.
                    t.open();
                    StringBuilder sb = new StringBuilder();
                    // Joins the column names with ", " and no trailing separator. With arity 3 and
                    // columns a, b and c, the header is "a, b, c".
                    for (int i = 0; i < t.getArity(); ++i) {
                        sb.append(t.getColName(i));
                        if (i < t.getArity() - 1) {
                            sb.append(", ");
                        }
                    }
                    Log.info(TAG_LOG, sb.toString());

                    QueryResult qr = t.query();
                    while (qr.hasMoreElements()) {
                        // Each row is logged through its own toString, one log line per row.
                        Log.info(TAG_LOG, qr.nextElement().toString());
                    }
                    qr.close();
                } catch (Throwable e) {
                    Log.info(TAG_LOG, "Cannot open and query metadata" + e.getMessage());
                } finally {
                    if (t != null) {
                        try {
                            t.close();
                        } catch (IOException e) {
                        }
                    }
                }
            }
        }
    }

    private class LogLastCrashReportOption extends DebugToolOption {
        private static final String TAG_LOG = "LogLastCrashReportOption";

        private LogLastCrashReportOption() {
        }

        @Override
        public String getLabel() {
            return "Log last crash stacktrace";
        }

        @Override
        public void run() {

            // Reads the stored crash report twice. When it is null, the log line ends with "none"
            // instead.
            Log.info(TAG_LOG, "Last crash stacktrace: "
                    + (configuration.getLastCrashReport() != null ? configuration.getLastCrashReport() : "none"));
        }
    }

    private class LogStoragesOption extends DebugToolOption {
        private static final String TAG_LOG = "LogStoragesOption";

        private LogStoragesOption() {
        }

        @Override
        public String getLabel() {
            return "Log storages path";
        }

        @Override
        public void run() {

            // The media utilities report storage paths as a Vector. A null result still logs the
            // header line, followed by no paths.
            Vector<String> currentStoragesPath = controller.getMediaUtils().getAllStorageCardsAvailable();
            Log.info(TAG_LOG, "Available storages:");
            if (currentStoragesPath != null) {
                for (String path : currentStoragesPath) {
                    Log.info(TAG_LOG, path);
                }
            }
        }
    }

    private class LogExtSdCardFiles extends DebugToolOption {
        private static final String TAG_LOG = "LogExtSdCardFiles";

        private LogExtSdCardFiles() {
        }

        @Override
        public String getLabel() {
            return "Log sd card files";
        }

        @Override
        public void run() {
            try {

                // Uses a fixed mount path, not the storage list. Every exception raised while
                // listing or inspecting the entries is caught below and logged with its stack
                // trace.
                File dir = new File("/storage/extSdCard");

                Log.info(TAG_LOG, "External sd card files:");
                for (File f : dir.listFiles()) {
                    // Logs each entry's name with its writability and readability as seen by this
                    // process.
                    Log.info(TAG_LOG, "name=" + f.getName() + ", " +
                            "w=" + f.canWrite() + ", r=" + f.canRead());
                }
            } catch (Exception e) {
                Log.error(TAG_LOG, "Exception", e);
            }

        }
    }

    private class LogTaskExecutorStatusOption extends DebugToolOption {

        private LogTaskExecutorStatusOption() {
        }

        @Override
        public String getLabel() {
            return "Log task executor status";
        }

        @Override
        public void run() {
            // Pure delegation: the network task executor writes its own status report to the log.
            controller.getNetworkTaskExecutor().logTasksStatus();
        }
    }

    private class LogBusStatusOption extends DebugToolOption {

        private LogBusStatusOption() {
        }

        @Override
        public String getLabel() {
            return "Log bus status";
        }

        @Override
        public void run() {
            // Pure delegation to the Bus singleton, which writes its own status report.
            Bus.getInstance().logBusStatus();
        }
    }

    private class ToggleBusVerboseModeOption extends DebugToolOption {

        private ToggleBusVerboseModeOption() {
        }

        @Override
        public String getLabel() {
            return "Toggle bus verbose mode";
        }

        @Override
        public void run() {

            // toggleVerboseMode flips the Bus setting and returns the new state. That return value
            // alone chooses which message is shown.
            boolean enable = Bus.getInstance().toggleVerboseMode();

            if (enable) {
                displayManager.showMessage(debugToolScreen, "Vorbose mode is now enabled");
            } else {
                displayManager.showMessage(debugToolScreen, "Vorbose mode is now disabled");
            }
        }
    }

    private class CheckUnprotectedItems extends DebugToolOption {

        private static final String TAG_LOG = "CheckUnprotectedItems";

        private CheckUnprotectedItems() {
        }

        @Override
        public String getLabel() {
            return "Trigger media scan for unprotected items logs";
        }

        @Override
        public void run() {
            try {
                // Creates a new notifier for each run, bound to the shared controller.
                UnprotectedItemsNotifier notifier = new UnprotectedItemsNotifier(controller);

                // The scan runs on the io scheduler, and its emitted values are ignored. Errors
                // inside the stream reach RXUtils.LOG_ERROR, while the surrounding catch only sees
                // exceptions thrown while building or subscribing.
                notifier.mediaScan()
                        .subscribeOn(Schedulers.io())
                        .subscribe(RXUtils.DO_NOTHING, RXUtils.LOG_ERROR);

            } catch (Exception e) {
                Log.error(TAG_LOG, () -> "Exception", e);
            }
        }
    }

    private class PackageInfos extends DebugToolOption {

        private PackageInfos() {
        }

        @Override
        public String getLabel() {
            return "Retrieve Package Information";
        }

        @Override
        public void run() {

            Context context = debugToolScreen.getApplicationContext();

            PackageManager pm = context.getPackageManager();
            String packageName = context.getPackageName();

            try {
                // Flag 0 requests only the basic package info, which is enough for the version
                // name and code.
                PackageInfo pi = pm.getPackageInfo(packageName, 0);
                int versionCode = pi.versionCode;
                String versionName = pi.versionName;

                // Version name, version code and package name come from the installed package. The
                // application id and flavor lines are fixed text and are not read from the
                // package. A NameNotFoundException shows no message; it only prints its stack
                // trace.
                displayManager.showMessage(debugToolScreen,
                        "App version: " + versionName +
                                "\nVersion Code: " + versionCode +
                                "\nPackage name: " + packageName +
                                "\nApplication id: com.example.androidsync" +
                                "\nFlavor: prodExample");
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    private class AnalyticsInfos extends DebugToolOption {

        private static final String TAG_LOG = "AnalyticsInfos";

        private AnalyticsInfos() {
        }

        @Override
        public String getLabel() {
            return "Retrieve analytics Information";
        }

        @Override
        public void run() {

            try {
                AndroidDebugToolScreen screen = debugToolScreen;
            } catch (NullPointerException npe) {
                Log.info(TAG_LOG, "Catched nullPointer: " + npe.getMessage());
            }
        }
    }

    private class OpenWebViewOption extends DebugToolOption {

        private OpenWebViewOption() {
        }

        @Override
        public String getLabel() {
            return "Load sample web view";
        }

        @Override
        public void run() {

            //Prepare web view screen parameters
            Map<String, Object> inputValues = new HashMap<>();
            // The web view screen takes its settings as a map of named parameters: SSL handling,
            // address, title and a callback name. showScreen then opens the screen registered
            // under WEB_VIEW_SCREEN_ID with them.
            inputValues.put("PARAM_IGNORE_SSL", true);
            inputValues.put("PARAM_URL", "http://google.com");
            inputValues.put("PARAM_TITLE", "My custom title");
            inputValues.put("PARAM_CALLBACK", "navclose");
            displayManager.showScreen(Controller.ScreenID.WEB_VIEW_SCREEN_ID, inputValues);
        }
    }

    private class ToggleNetworkLogging extends DebugToolOption {

        private ToggleNetworkLogging() {
        }

        @Override
        public String getLabel() {
            return "Toggle network logging";
        }

        @Override
        public void run() {
            // Gets the adapter through getInstanceForSapi, using the global Controller's
            // configuration and customization rather than this class's cached configuration. The
            // result is cast to OkHttp3ConnectionAdapter because toggleNetworkLogging is declared
            // there.
            OkHttp3ConnectionAdapter apiClient = (OkHttp3ConnectionAdapter) OkHttp3ConnectionAdapter.getInstanceForSapi(debugToolScreen.getApplicationContext(), Controller.getInstance().getConfiguration(), Controller.getInstance().getCustomization());

            // Returns the logging state after the flip, which picks the message below.
            boolean enabled = apiClient.toggleNetworkLogging();

            if (enabled) {
                displayManager.showMessage(debugToolScreen, "Network logging is now enabled");
            } else {
                displayManager.showMessage(debugToolScreen, "Network logging is now disabled");
            }
        }
    }


    private class ShowScreenSize extends DebugToolOption {

        private ShowScreenSize() {
        }

        @Override
        public String getLabel() {
            return "Show screen size";
        }

        @Override
        public void run() {
            // Reads the current height and width in dp from the application context's
            // configuration. For a 640 by 360 dp screen, the text is "h:640w:360".
            String s = "h:" + debugToolScreen.getApplicationContext().getResources().getConfiguration().screenHeightDp +
                    "w:" + debugToolScreen.getApplicationContext().getResources().getConfiguration().screenWidthDp;

            // Uses the showMessage overload without a screen argument, unlike most options here.
            displayManager.showMessage(s);
        }
    }

    /**
     * Turns logging to logcat on or off by editing the Log appender chain at run time, with no
     * restart. It handles three shapes of chain: a MultipleAppender, a lone logcat appender, or a
     * single appender of another type.
     */
    private class ToogleLogcatOption extends DebugToolOption {

        private ToogleLogcatOption() {
        }

        @Override
        public String getLabel() {
            return "Toggle logcat";
        }

        @Override
        public void run() {

            String message = null;

            Appender currentAppender = Log.getAppender();

            // With a MultipleAppender, only the first AndroidLogAppender found is removed, and a
            // new one is added when none is present. Repeated presses therefore alternate between
            // "Logcat disabled" and "Logcat enabled".
            if (currentAppender instanceof MultipleAppender) {
                MultipleAppender multipleAppender = (MultipleAppender) currentAppender;
                AndroidLogAppender logcat = null;
                for (Appender appender : multipleAppender.getAppenders()) {
                    if (isLogcatAppender(appender)) {
                        logcat = (AndroidLogAppender) appender;
                        break;
                    }
                }
                if (logcat != null) {
                    // Remove logcat
                    multipleAppender.removeAppender(logcat);
                    message = "Logcat disabled";
                } else {
                    // Add logcat
                    multipleAppender.addAppender(createLogcatAppender());
                    message = "Logcat enabled";
                }
            } else {
                // A lone logcat appender cannot be removed here, because it is the only appender,
                // so the option only informs the user.
                if (isLogcatAppender(currentAppender)) {
                    // The current appender is logcat, and we support only this one. Warn the user
                    message = "Logcat is enabled by default";
                } else {
                    // Initialize the MultipleAppender with logcat and the current appender.
                    // In this way we ensure that logcat is enabled
                    MultipleAppender multipleAppender = new MultipleAppender();
                    multipleAppender.addAppender(createLogcatAppender());
                    multipleAppender.addAppender(currentAppender);
                    Log.initLog(multipleAppender, com.gallavio.util.Log.getLogLevel());
                }
            }
            if (message != null) {
                displayManager.showMessage(debugToolScreen, message);
            }
        }

        private Appender createLogcatAppender() {
            // Creates a new appender with a fixed tag on every call. Removal therefore relies on
            // the type check in isLogcatAppender, not on instance identity.
            return new AndroidLogAppender("GallavioSync");
        }

        /**
         * Any AndroidLogAppender counts as logcat, whatever tag it was created with.
         */
        private boolean isLogcatAppender(Appender appender) {
            return appender instanceof AndroidLogAppender;
        }
    }

    private class ResetWorkManager extends DebugToolOption {

        private ResetWorkManager() {
        }

        @Override
        public String getLabel() {
            return "ResetWorkManager";
        }

        @Override
        public void run() {
            // Cancels every piece of work enqueued with the WorkManager instance for this app, not
            // only work started from this screen.
            WorkManager.getInstance(debugToolScreen).cancelAllWork();
        }
    }


    private class TriggerOauthTokenRefresh extends DebugToolOption {

        private TriggerOauthTokenRefresh() {
        }

        @Override
        public String getLabel() {
            return "Trigger Oauth token refresh";
        }

        @Override
        public void run() {
            // Only writes "0" as the stored OAuth2 expiry value. Nothing here contacts a server;
            // the refresh depends on whatever code next reads that value.
            Controller.getInstance().getConfiguration().setOauth2ExpiresIn("0");
        }
    }

    private class LogLabelsMembership extends DebugToolOption {
        private LogLabelsMembership() {
        }

        @Override
        public String getLabel() {
            return "Log labels membership metadata";
        }

        @Override
        public void run() {
            // Builds a new Labels object on each run and dumps its membership table, logging under
            // the outer class tag.
            Labels labels = new Labels();
            Table table = labels.getLabelsMemberShipTable();

            Log.info(TAG_LOG, TableUtils.getContentAsString(table));
        }
    }

    private class LogLabels extends DebugToolOption {

        private LogLabels() {
        }

        @Override
        public String getLabel() {
            return "Log labels metadata";
        }

        @Override
        public void run() {
            Labels labels = new Labels();
            // Same approach as LogLabelsMembership, but dumps the main labels table.
            Table table = labels.getTable();

            Log.info(TAG_LOG, TableUtils.getContentAsString(table));
        }
    }

    private class ShowDeviceId extends DebugToolOption {
        private ShowDeviceId() {
        }

        @Override
        public String getLabel() {
            return "Get device id";
        }

        @Override
        public void run() {
            // Reads the device id stored in the global configuration, then both logs it under this
            // class's canonical name and shows it as a message.
            String deviceId = Controller.getInstance().getConfiguration().getDeviceId();
            Log.info(ShowDeviceId.class.getCanonicalName(), "device id is " + deviceId);

            displayManager.showMessage(deviceId);
        }
    }

    private class ShowAdvertisingClientId extends DebugToolOption {

        private ShowAdvertisingClientId() {
        }

        @Override
        public String getLabel() {
            return "Show Google Advertising Client Id";
        }

        @Override
        public void run() {
            // getAdvertisingIdInfo is a blocking Play services call that must not run on the main
            // thread. The lookup therefore runs on the io scheduler, and the result is observed on
            // the main thread, where dialogs and the clipboard are touched. Failures of the lookup
            // go to RXUtils.LOG_ERROR.
            Observable.<String>create(emitter -> {
                emitter.onNext(AdvertisingIdClient.getAdvertisingIdInfo(debugToolScreen.getApplicationContext()).getId());
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(adId -> {
                        if (adId == null) {
                            // When the id is null, an alert is shown and nothing is copied.
                            PlatformFactory.getDialogManager().showAlertDialog(debugToolScreen, "Sad news", "Unable to get advertising info", "oh \uD83D\uDE1E");
                        } else {
                            PlatformFactory.getDialogManager().showAlertDialog(debugToolScreen, "Here's your id", adId + " (copied to clipboard)", "Got it");
                            // The id is both shown and copied to the clipboard, under the clip
                            // label "googleAdvertisingId".
                            ClipboardManager clipboardManager = (ClipboardManager) debugToolScreen.getSystemService(Context.CLIPBOARD_SERVICE);
                            clipboardManager.setPrimaryClip(ClipData.newPlainText("googleAdvertisingId", adId));
                        }
                    }, RXUtils.LOG_ERROR);
        }
    }

    private class ShowCloudMessagingToken extends DebugToolOption {

        private ShowCloudMessagingToken() {
        }

        @Override
        public String getLabel() {
            return "Show Cloud Messaging token for this device";
        }

        @Override
        public void run() {
            // Reads the token already stored in configuration, with no network fetch. A null token
            // shows an alert; otherwise the token is shown and copied under the clip label
            // "cloudMessagingToken".
            String token = Controller.getInstance().getConfiguration().getGoogleCloudMessagingToken();

            if (token == null) {
                PlatformFactory.getDialogManager().showAlertDialog(debugToolScreen, "Sad news", "Unable to get cloud token", "oh \uD83D\uDE1E");
            } else {
                PlatformFactory.getDialogManager().showAlertDialog(debugToolScreen, "Here's your cloud token", token + " (copied to clipboard)", "Got it");
                ClipboardManager clipboardManager = (ClipboardManager) debugToolScreen.getSystemService(Context.CLIPBOARD_SERVICE);
                clipboardManager.setPrimaryClip(ClipData.newPlainText("cloudMessagingToken", token));
            }
        }
    }

    private class ResetContactsAnchor extends DebugToolOption {

        private ResetContactsAnchor() {
        }

        @Override
        public String getLabel() {
            return "Reset contact sync anchor";
        }

        @Override
        public void run() {
            // Calls reset on the contacts plugin held by the ContactsSync singleton. What that
            // reset clears is decided inside the plugin.
            ContactsSync.getInstance()
                    .plugin()
                    .reset();
        }
    }

    private class TriggerContactsSync extends DebugToolOption {

        private TriggerContactsSync() {
        }

        @Override
        public String getLabel() {
            return "Trigger contacts sync ";
        }

        @Override
        public void run() {
            // Asks the ContactsSync singleton's scheduler to schedule a run, passing true. Whether
            // and when a sync starts is decided by the scheduler.
            ContactsSync.getInstance().
                    scheduler().
                    trySchedule(true);
        }
    }

    private class GetFirebaseInstanceId extends DebugToolOption {
        private GetFirebaseInstanceId() {
        }

        @Override
        public String getLabel() {
            return "Get Firebase Instance Id";
        }

        @Override
        public void run() {
            // Only a success listener is attached, so a failed Firebase lookup produces no log
            // line and no dialog. On success, the id is logged first and then shown in an OK
            // dialog on the main thread.
            FirebaseInstanceId.getInstance().getInstanceId()
                    .addOnSuccessListener(result -> {
                        Observable
                                .just(result.getId())
                                .doOnNext(id -> Log.info(TAG_LOG, () -> "Firebase Instance Id: " + id))
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(id ->
                                        controller.getDialogController().showOkDialog(debugToolScreen, id)
                                );
                    });
        }
    }

    private class GetAuthType extends DebugToolOption {
        private GetAuthType() {
        }

        @Override
        public String getLabel() {
            return "Get Authentication Type";
        }

        @Override
        public void run() {
            // Shows the name reported by the credentials provider in the cached configuration, in
            // a plain OK dialog.
            controller.getDialogController().showOkDialog(debugToolScreen, configuration.getCredentialsProvider().getCredName());
        }
    }

    private class ShowInvitationToRate extends DebugToolOption {
        private ShowInvitationToRate() {
        }

        @Override
        public String getLabel() {
            return "Show invitation to rate";
        }

        @Override
        public void run() {
            // forceShow is used, so the rate prompt appears now regardless of any condition the
            // normal display path may check.
            new InvitationToRate(debugToolScreen).forceShow();
        }
    }

    private class CrashTheApp extends DebugToolOption {
        private CrashTheApp() {
        }

        @Override
        public String getLabel() {
            return "Crash the app using crashlytics";
        }

        @Override
        public void run() {
            // Deliberately throws through Crashlytics so that crash reporting can be exercised.
            // The app process terminates when this runs.
            Crashlytics.getInstance().crash();
        }
    }

    /**
     * Unlike the other options, this one is public and keeps the implicit default constructor.
     */
    public class GetFirebaseInstanceToken extends DebugToolOption {
        @Override
        public String getLabel() {
            return "Firebase Instance Token (for A/B Testing)";
        }

        @Override
        public void run() {

            // Uses a completion listener, so failures are handled too: they are logged with the
            // task's exception, and the method returns early without a dialog.
            FirebaseInstanceId.getInstance().getInstanceId()
                    .addOnCompleteListener((Task<InstanceIdResult> task) -> {
                        if (!task.isSuccessful()) {
                            Log.error(TAG_LOG, () -> "Cannot get Firebase Instance Id Token", task.getException());
                            return;
                        }
                        // On success, the token is logged, then moved to the main thread, copied
                        // to the clipboard under "FirebaseIdToken", and shown in an OK dialog. The
                        // copy happens before the dialog is shown.
                        Observable.just(task.getResult().getToken())
                                .doOnNext((String s) -> Log.info(TAG_LOG, () -> "Firebase Instance Id Token: " + s))
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe((String s) -> {
                                    ClipboardManager clipboard = (ClipboardManager) debugToolScreen.getSystemService(Context.CLIPBOARD_SERVICE);
                                    ClipData clip = ClipData.newPlainText("FirebaseIdToken", s);
                                    clipboard.setPrimaryClip(clip);

                                    controller.getDialogController().showOkDialog(debugToolScreen, s + " (copied to clipboard)");
                                });
                    });
        }
    }
}
