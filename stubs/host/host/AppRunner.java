/*
 * Stand-in for the phone: the host's part of starting the app and using it, and no more. Under Robolectric (SDK 35,
 * native graphics) it creates the manifest's Application (on a phone whose storage it may use: PhoneApplication),
 * registers the phone's contacts, messages, call log and media store (ContactsProvider, SmsProvider, CallLogProvider,
 * MediaStoreProvider) and
 * content-triggered jobs (PhoneJobScheduler), launches the manifest's launcher activity, follows the activities each
 * screen starts (fetching the pages its web views are given), and takes commands on standard input, printing the
 * foreground screen after each (and the phone's new notifications):
 *
 *   tap ID|TEXT        click the view with that id name or text (ID#N: the Nth such view)
 *   longtap ID|TEXT    long-press the view with that id name or text (a gallery tile: multi-select)
 *   type ID|HINT TEXT  put TEXT into that field
 *   menu ID|TITLE      choose an item of the screen's options menu (or of the open popup menu, or of a card's menu)
 *   rowmenu TEXT ID|TITLE  choose an item of the menu (an ActionMenuView) of the list row showing TEXT
 *   back               press back
 *   scroll ID          scroll the shown scroll view with that id name down by its height; a list is drawn up by a
 *                      finger (the screen printed before it is lifted)
 *   wait [MS]          let MS (default 1000) milliseconds of the app's clock pass, then start the jobs now due
 *   later HOURS        HOURS pass on the phone's wall clock too: the times the app stored by it are set back, then wait
 *   print              print the screen again
 *   shot FILE.png      save a screenshot of the screen as PNG
 *   start CLASS [K=V]  start an activity of the app by its class, with string extras, as `adb shell am start` would
 *   contact NAME PHONE save a contact on the phone (in the app's account once there is one), as the address book would
 *   sms ADDRESS TEXT   a message from ADDRESS arrives on the phone
 *   add FILE [DIR]     copy FILE of this machine to the phone's external storage (DIR, by default DCIM/Camera for
 *                      pictures and videos, Music for songs, Download for the rest) and file it in the media store
 *   highlight NAME FILE...  file the pictures in the account on the server, with a highlight (an event) NAME of them
 *   server-link FILE...  file the pictures in the account on the server, with a link of them, as sharing them elsewhere
 *   screen SCREEN_ID   open the screen of that Controller.ScreenID, as the app's own callers do
 *   pick [FILE...]     answer the open document picker with those files of this machine (none: cancel)
 *   choose NAME        answer the open picture gallery with the phone's picture NAME (one given to add)
 *   grant | deny       answer the app's open permission request
 *   web BUTTON         press the button BUTTON of the shown web page's form
 *   ls DIR             list the files of the phone's storage directory DIR (e.g. Download): size and SHA-256
 *   lockscreen         run the lock-screen work that is due, then print the lock-screen picture's size
 *   favorite FILE      file that picture on the server's account (demo) as a favourite, as the user does on the web
 *   server-add FILE [transcoding]  file FILE of this machine as an item of the demo account on the stand-in server
 *                      (its media type by its name, its content, its date; a video still being transcoded with
 *                      transcoding); a refresh of the app brings it in
 *   server-limit quota|maxsize|interrupt BYTES, hold MS, or refuse CODE   the stand-in server's upload limits for the
 *                      demo account: its quota, the largest item, the next upload cut after BYTES, the next answered
 *                      after MS (a slow connection), the next refused with CODE
 *   server-billing aoc|store  how the demo account's plans are paid: on the server's payment page, or confirmed
 *   quit               stop
 *
 * Started with `mvn -B -q test-compile && mvn -B -q exec:java@app` (see README): the second call runs no lifecycle
 * phase, as the build's resource step (exec:exec) would swallow standard input. Not a test: no test runner picks it up.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.WallpaperManager;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkInfo;
import androidx.work.WorkerParameters;
import androidx.work.impl.WorkManagerImpl;

import com.gallavio.client.configuration.Configuration;
import com.gallavio.client.controller.AuthenticationController;
import com.gallavio.client.controller.Controller;
import com.gallavio.preferences.Store;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.TimeUnit;

import sapiserver.SapiServer;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = PhoneApplication.class, shadows = HostWallpaperManager.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class AppRunner {

    private static final PrintStream out = System.out;

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(AppRunner.class);
        result.getFailures().forEach(f -> {
            out.println("runner failed: " + f.getMessage());
            f.getException().printStackTrace(out);
        });
        out.flush();
        // the emulated main thread outlives the session and would keep the JVM (and Maven) waiting
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    private static class Screen {
        final ActivityController<? extends Activity> controller;
        final Activity activity;
        final Screen caller;
        final int requestCode;

        Screen(ActivityController<? extends Activity> controller, Screen caller, int requestCode) {
            this.controller = controller;
            this.activity = controller.get();
            this.caller = caller;
            this.requestCode = requestCode;
        }
    }

    private final Deque<Screen> stack = new ArrayDeque<>();
    private SapiServer server;
    private Screen picker;
    private int pickerRequestCode;
    private Screen roleRequester;
    private int roleRequestCode;
    private final Set<ShadowActivity.PermissionsRequest> answeredPermissions = new HashSet<>();
    private Application application;
    private int toasts;
    private final Set<Notification> notices = new HashSet<>();

    /**
     * The stand-in cloud server on this machine at a free port, with one account (user "demo",
     * password "demo", its Dropbox connected), and the app's server address setting pointed at it.
     */
    private void startServer() throws IOException {
        server = SapiServer.start();
        server.addAccount("demo", "demo");
        server.externalServices.connect("demo", "dropbox");
        Configuration configuration = Controller.getInstance().getConfiguration();
        configuration.setSyncUrl(server.getBaseUrl() + "/sync");
        configuration.save();
        out.println("server: " + server.getBaseUrl() + " (account demo/demo)");
    }

    @Test
    public void run() throws Exception {
        application = RuntimeEnvironment.getApplication();
        out.println("application: " + application.getClass().getName());
        startServer();
        ContactsProvider.install();
        SmsProvider.install();
        CallLogProvider.install();
        MediaStoreProvider.install();
        PhoneMediaPlayer.install();
        PhoneJobScheduler.install(application);
        Intent launch = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        if (launch == null) {
            out.println("the manifest names no launcher activity");
            return;
        }
        step(() -> start(launch, null));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty()) {
                continue;
            }
            String[] words = line.split("\\s+", 2);
            String command = words[0];
            String argument = words.length > 1 ? words[1] : "";
            if (command.equals("quit")) {
                break;
            }
            out.println("> " + line);
            try {
                switch (command) {
                    case "tap": step(() -> tap(argument)); break;
                    case "longtap": step(() -> longTap(argument)); break;
                    case "type": step(() -> type(argument)); break;
                    case "menu": step(() -> menu(argument)); break;
                    case "rowmenu": step(() -> rowMenu(argument)); break;
                    case "back": step(this::back); break;
                    case "scroll": step(() -> scroll(argument)); break;
                    case "wait": step(() -> waitFor(argument.isEmpty() ? 1000 : Long.parseLong(argument))); break;
                    case "later": step(() -> later(Long.parseLong(argument))); break;
                    case "print": print(); break;
                    case "shot": shot(argument); break;
                    case "start": step(() -> startActivity(argument)); break;
                    case "contact": contact(argument); break;
                    case "sms": sms(argument); break;
                    case "add": add(argument); break;
                    case "highlight": highlight(argument); break;
                    case "server-link": serverLink(argument); break;
                    case "screen": step(() -> Controller.getInstance().getDisplayManager().showScreen(Controller.ScreenID.valueOf(argument))); break;
                    case "pick": step(() -> pick(argument)); break;
                    case "choose": step(() -> choose(argument)); break;
                    case "web": step(() -> submitWebForm(argument)); break;
                    case "grant": case "deny": step(() -> answerPermissions(command.equals("grant"))); break;
                    case "lockscreen": lockScreen(); break;
                    case "ls": listPhoneFiles(argument); break;
                    case "favorite": favorite(argument); break;
                    case "server-add": serverAdd(argument); break;
                    case "server-limit": serverLimit(argument); break;
                    case "server-billing": server.setPaymentType("demo", argument); out.println("server billing " + argument); break;
                    default: out.println("commands: tap, type, menu, rowmenu, back, scroll, wait, later, print, shot, add, server-add, highlight, server-link, "
                            + "server-limit, server-billing, screen, start, pick, choose, grant, deny, web, lockscreen, favorite, contact, sms, quit");
                }
            } catch (IllegalArgumentException | IllegalStateException e) {
                out.println("error: " + e.getMessage());
            } catch (Throwable t) {
                out.println("error: " + t);
                t.printStackTrace(out);
                print();
            }
        }
        while (!stack.isEmpty()) {
            Screen screen = stack.pop();
            try {
                screen.controller.pause().stop().destroy();
            } catch (Throwable ignored) {
                // the app's own teardown is not the host's business
            }
        }
    }

    /** Runs one command, lets the app settle, follows the screens it started or closed, and prints. */
    private void step(Runnable command) {
        command.run();
        settle();
        print();
    }

    private void settle() {
        for (int round = 0; round < 40; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean changed = followStarted() | dropFinished() | ServiceHost.runStarted(application) | loadWebPages();
            if (!changed) {
                try {
                    Thread.sleep(50); // background threads post back to the main thread
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                shadowOf(Looper.getMainLooper()).idle();
                if (!hasStarted() && !hasFinished() && round >= 4) {
                    return;
                }
            }
        }
    }

    private final Map<WebView, String> webPages = new WeakHashMap<>();

    /**
     * The phone's web engine: fetches the page each web view of the screen was last given (or reloads), and tells the
     * view's client that it finished (at the address its redirects led to), or that it could not be loaded.
     */
    private boolean loadWebPages() {
        boolean loaded = false;
        for (WebView view : shownWebViews()) {
            ShadowWebView shadow = shadowOf(view);
            String url = shadow.getLastLoadedUrl();
            String load = url + " " + shadow.getReloadInvocations();
            if (url == null || load.equals(webPages.get(view)) || shadow.getWebViewClient() == null) {
                continue;
            }
            webPages.put(view, load);
            loaded = true;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(5000);
                int code = connection.getResponseCode();
                String shown = connection.getURL().toString(); // where the page's redirects led, as a web view reports it
                out.println("web page " + url + (shown.equals(url) ? "" : " -> " + shown) + ": HTTP " + code);
                connection.disconnect();
                shadow.getWebViewClient().onPageFinished(view, shown);
            } catch (IOException e) {
                out.println("web page " + url + ": " + e);
                int code = e instanceof UnknownHostException ? WebViewClient.ERROR_HOST_LOOKUP : WebViewClient.ERROR_CONNECT;
                shadow.getWebViewClient().onReceivedError(view, mainFrameRequest(url), new WebResourceError() {
                    public int getErrorCode() { return code; }
                    public CharSequence getDescription() { return e.toString(); }
                });
            }
        }
        return loaded;
    }

    /**
     * `web BUTTON`: the user presses the submit button BUTTON (its value) of the form of the shown web view's page: the
     * form's fields are posted, and the address the answer sends the browser on to is handed to the page's client.
     */
    private void submitWebForm(String button) {
        List<WebView> views = shownWebViews();
        if (views.isEmpty()) {
            throw new IllegalArgumentException("no web view is shown");
        }
        WebView view = views.get(0);
        String url = shadowOf(view).getLastLoadedUrl();
        try {
            String page = read(new URL(url).openConnection().getInputStream());
            java.util.regex.Matcher form = java.util.regex.Pattern.compile("<form[^>]*action=\"([^\"]*)\"").matcher(page);
            if (!form.find()) {
                throw new IllegalArgumentException("the page has no form");
            }
            StringBuilder fields = new StringBuilder();
            java.util.regex.Matcher input = java.util.regex.Pattern.compile("<input type=\"(\\w+)\" name=\"([^\"]*)\" value=\"([^\"]*)\"").matcher(page);
            while (input.find()) {
                if (input.group(1).equals("hidden") || input.group(3).equals(button)) {
                    fields.append(fields.length() > 0 ? "&" : "").append(java.net.URLEncoder.encode(input.group(2), "UTF-8"))
                            .append('=').append(java.net.URLEncoder.encode(input.group(3), "UTF-8"));
                }
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(new URL(url), form.group(1)).openConnection();
            connection.setInstanceFollowRedirects(false);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.getOutputStream().write(fields.toString().getBytes("UTF-8"));
            String next = connection.getHeaderField("Location");
            out.println("web form posted: HTTP " + connection.getResponseCode() + (next != null ? " -> " + next : ""));
            if (next != null && !shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, next)) {
                view.loadUrl(next);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String read(java.io.InputStream in) throws IOException {
        try (java.io.InputStream stream = in) {
            return new String(stream.readAllBytes(), "UTF-8");
        }
    }

    /** The web views of the foreground screen. */
    private List<WebView> shownWebViews() {
        List<WebView> views = new ArrayList<>();
        if (!stack.isEmpty()) {
            webViews(stack.peek().activity.getWindow().getDecorView(), views);
        }
        return views;
    }

    private static void webViews(View view, List<WebView> found) {
        if (view instanceof WebView) {
            found.add((WebView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                webViews(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }

    private static WebResourceRequest mainFrameRequest(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return new java.util.HashMap<>(); }
        };
    }

    private boolean hasStarted() {
        return shadowOf(application).peekNextStartedActivity() != null;
    }

    private boolean hasFinished() {
        return stack.stream().anyMatch(s -> s.activity.isFinishing());
    }

    private boolean followStarted() {
        boolean changed = false;
        Intent intent;
        while ((intent = shadowOf(application).getNextStartedActivity()) != null) {
            Screen caller = stack.peek();
            int requestCode = -1;
            if (caller != null) {
                ShadowActivity.IntentForResult forResult = shadowOf(caller.activity).peekNextStartedActivityForResult();
                if (forResult != null && forResult.intent.filterEquals(intent)) {
                    shadowOf(caller.activity).getNextStartedActivityForResult();
                    requestCode = forResult.requestCode;
                }
            }
            final Intent started = intent;
            final int code = requestCode;
            start(started, code >= 0 ? caller : null, code);
            changed = true;
        }
        return changed;
    }

    private void start(Intent intent, Screen caller) {
        start(intent, caller, -1);
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent, Screen caller, int requestCode) {
        ComponentName component = intent.getComponent();
        if (component == null) {
            if ((Intent.ACTION_OPEN_DOCUMENT.equals(intent.getAction()) || Intent.ACTION_PICK.equals(intent.getAction()))
                    && caller != null) {
                picker = caller;
                pickerRequestCode = requestCode;
                out.println(Intent.ACTION_PICK.equals(intent.getAction()) ? "picture gallery open (answer with choose NAME)"
                        : "document picker open (answer with pick FILE...)");
                return;
            }
            if (android.app.role.RoleManager.ACTION_REQUEST_ROLE.equals(intent.getAction()) && caller != null) {
                roleRequester = caller;
                roleRequestCode = requestCode;
                out.println("default SMS app request open (answer with grant or deny)");
                return;
            }
            if (Intent.ACTION_CHOOSER.equals(intent.getAction())) {
                Intent send = intent.getParcelableExtra(Intent.EXTRA_INTENT);
                out.println("share chooser open: " + send.getAction() + " " + send.getType() + " text="
                        + send.getStringExtra(Intent.EXTRA_TEXT) + " streams=" + send.getExtras().get(Intent.EXTRA_STREAM));
                return;
            }
            out.println(PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())
                    ? "permission request open (answer with grant or deny)"
                    : "started outside the app (not followed): " + intent);
            return;
        }
        Class<? extends Activity> cls;
        try {
            cls = (Class<? extends Activity>) Class.forName(component.getClassName());
        } catch (ClassNotFoundException e) {
            out.println("no such activity in the build: " + component.getClassName());
            return;
        }
        int flags = intent.getFlags();
        if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            for (Screen s : stack) {
                s.activity.finish();
            }
        } else if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0
                && stack.stream().anyMatch(s -> s.activity.getClass() == cls)) {
            for (Screen s : stack) {
                if (s.activity.getClass() == cls) {
                    break;
                }
                s.activity.finish();
            }
        }
        Screen below = stack.peek();
        if (below != null && !below.activity.isFinishing()) {
            below.controller.pause();
        }
        out.println("starting " + cls.getName());
        stack.push(new Screen(Robolectric.buildActivity(cls, intent).setup(), caller, requestCode));
        if (below != null && !below.activity.isFinishing()) {
            below.controller.stop();
        }
        dropFinished();
    }

    private boolean dropFinished() {
        boolean changed = false;
        List<Screen> kept = new ArrayList<>();
        for (Screen s : stack) {
            if (s.activity.isFinishing()) {
                ActivityController<? extends Activity> c = s.controller;
                boolean top = s == stack.peek();
                if (top) {
                    c.pause();
                }
                c.stop().destroy();
                if (s.caller != null && !s.caller.activity.isFinishing()) {
                    ShadowActivity shadow = shadowOf(s.activity);
                    ReflectionHelpers.callInstanceMethod(Activity.class, s.caller.activity, "onActivityResult",
                            ClassParameter.from(int.class, s.requestCode),
                            ClassParameter.from(int.class, shadow.getResultCode()),
                            ClassParameter.from(Intent.class, shadow.getResultIntent()));
                }
                changed = true;
            } else {
                kept.add(s);
            }
        }
        if (changed) {
            Screen oldTop = stack.peek();
            stack.clear();
            for (int i = kept.size() - 1; i >= 0; i--) {
                stack.push(kept.get(i));
            }
            Screen top = stack.peek();
            if (top != null && top != oldTop) {
                top.controller.restart().start().resume().visible();
            }
            if (stack.isEmpty()) {
                out.println("no screen left");
            }
        }
        return changed;
    }

    // ---- commands -----------------------------------------------------------------------------------------------

    private View root() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog.getWindow() != null) {
            return dialog.getWindow().getDecorView();
        }
        Screen top = stack.peek();
        if (top == null) {
            throw new IllegalStateException("no screen");
        }
        return top.activity.getWindow().getDecorView();
    }

    private void tap(String what) {
        View view = findNth(what);
        if (view == null) {
            throw new IllegalArgumentException("no shown view with id or text '" + what + "'");
        }
        if (!view.performClick()) {
            // a text inside a clickable row: click the row (a list's row: the list's item)
            View v = view;
            while (v.getParent() instanceof View && !v.isClickable() && !(v.getParent() instanceof AdapterView)) {
                v = (View) v.getParent();
            }
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
            } else {
                v.performClick();
            }
        }
    }

    /** A long press on the view, or on the first long-clickable view holding it. */
    private void longTap(String what) {
        View view = findNth(what);
        if (view == null) {
            throw new IllegalArgumentException("no shown view with id or text '" + what + "'");
        }
        while (!view.isLongClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performLongClick();
    }

    private void type(String argument) {
        String[] words = argument.split("\\s+", 2);
        View view = find(root(), words[0]);
        if (!(view instanceof EditText)) {
            throw new IllegalArgumentException("no shown text field '" + words[0] + "'");
        }
        view.requestFocus();
        ((EditText) view).setText(words.length > 1 ? words[1] : "");
    }

    private void menu(String what) {
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        if (popup != null && shadowOf(popup).isShowing()) {
            MenuItem item = findItem(popup.getMenu(), what);
            if (item != null) {
                popup.dismiss();
                shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(item);
                return;
            }
        }
        Activity activity = stack.peek().activity;
        MenuItem item = findItem(optionsMenu(activity), what);
        if (item == null) {
            item = viewMenuItem(root(), what);
            if (item == null) {
                throw new IllegalArgumentException("no menu item '" + what + "'");
            }
            ((androidx.appcompat.view.menu.MenuItemImpl) item).invoke();
            return;
        }
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
    }

    private void scroll(String what) {
        View view = find(root(), what);
        if (view == null) {
            throw new IllegalArgumentException("no shown view with id or text '" + what + "'");
        }
        if (view instanceof androidx.recyclerview.widget.RecyclerView) {
            drag(view); // a list is moved by the user's finger, as on the phone
            return;
        }
        view.scrollBy(0, view.getHeight());
    }

    /** A finger drawn up the view by most of its height; the screen is printed before it is lifted. */
    private void drag(View view) {
        long down = android.os.SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float top = view.getHeight() * 0.05f;
        float bottom = view.getHeight() * 0.95f;
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, x, bottom, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down + i * 10,
                    android.view.MotionEvent.ACTION_MOVE, x, bottom - (bottom - top) * i / 10, 0));
        }
        settle();
        print();
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down + 110, android.view.MotionEvent.ACTION_UP, x, top, 0));
    }

    /** `rowmenu TEXT ITEM`: picks ITEM (id or title) of the menu (an ActionMenuView) of the row showing TEXT. */
    private void rowMenu(String argument) {
        String[] words = argument.split("\\s+", 2);
        View view = find(root(), words[0]);
        androidx.appcompat.widget.ActionMenuView menuView = null;
        while (menuView == null && view != null && view.getParent() instanceof ViewGroup) {
            view = (View) view.getParent();
            for (int i = 0; i < ((ViewGroup) view).getChildCount() && menuView == null; i++) {
                if (((ViewGroup) view).getChildAt(i) instanceof androidx.appcompat.widget.ActionMenuView) {
                    menuView = (androidx.appcompat.widget.ActionMenuView) ((ViewGroup) view).getChildAt(i);
                }
            }
        }
        MenuItem item = menuView == null || words.length < 2 ? null : findItem(menuView.getMenu(), words[1]);
        if (item == null) {
            throw new IllegalArgumentException("no row menu item '" + argument + "'");
        }
        ((androidx.appcompat.view.menu.MenuBuilder) menuView.getMenu()).performItemAction(item, 0);
    }

    /** An item (or submenu item) of a menu a view of the screen shows, such as a card's ActionMenuView. */
    private MenuItem viewMenuItem(View view, String what) {
        if (view instanceof androidx.appcompat.widget.ActionMenuView && view.isShown()) {
            MenuItem item = findItem(((androidx.appcompat.widget.ActionMenuView) view).getMenu(), what);
            if (item != null) {
                return item;
            }
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            MenuItem item = viewMenuItem(((ViewGroup) view).getChildAt(i), what);
            if (item != null) {
                return item;
            }
        }
        return null;
    }

    private void back() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            dialog.onBackPressed();
            return;
        }
        Activity activity = stack.peek().activity;
        View actionMode = activity.findViewById(
                activity.getResources().getIdentifier("action_context_bar", "id", activity.getPackageName()));
        if (actionMode != null && actionMode.isShown()) {
            // the back key closes the shown action mode first
            activity.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            activity.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            return;
        }
        activity.onBackPressed();
    }

    private void shot(String file) throws Exception {
        View root = root();
        int w = Math.max(1, root.getWidth());
        int h = Math.max(1, root.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        String name = file.isEmpty() ? "screen.png" : file;
        try (OutputStream os = new FileOutputStream(name)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        out.println("saved " + w + "x" + h + " " + name);
    }

    private void startActivity(String argument) {
        String[] words = argument.split("\\s+");
        Intent intent = new Intent().setClassName(application, words[0]);
        for (int i = 1; i < words.length; i++) {
            String[] pair = words[i].split("=", 2);
            intent.putExtra(pair[0], pair.length > 1 ? pair[1] : "");
        }
        start(intent, stack.peek());
    }

    private void contact(String argument) {
        int space = argument.lastIndexOf(' ');
        android.accounts.Account[] accounts = android.accounts.AccountManager.get(application)
                .getAccountsByType(application.getPackageName());
        long id = ContactsProvider.get().addContact(accounts.length > 0 ? accounts[0] : null,
                argument.substring(0, Math.max(space, 0)), argument.substring(space + 1));
        out.println("contact " + id + " saved" + (accounts.length > 0 ? " in " + accounts[0].name : ""));
        settle();
    }

    private void sms(String argument) {
        String[] words = argument.split("\\s+", 2);
        out.println("message " + SmsProvider.get().addMessage(words[0], words.length > 1 ? words[1] : "") + " received");
        settle();
    }

    private void add(String argument) throws Exception {
        String[] words = argument.split("\\s+", 2);
        java.io.File file = new java.io.File(words[0]);
        if (!file.isFile()) {
            throw new IllegalArgumentException("no file '" + words[0] + "' on this machine");
        }
        String mime = String.valueOf(MediaStoreProvider.mimeType(file.getName()));
        String dir = words.length > 1 ? words[1] : mime.startsWith("image/") || mime.startsWith("video/")
                ? "DCIM/Camera" : mime.startsWith("audio/") ? "Music" : "Download";
        out.println("added " + MediaStoreProvider.get().addFile(file, dir) + " (" + mime + ") in " + dir);
        settle();
    }

    /** highlight NAME FILE...: the account's server gets the pictures and a highlight (an event) of them. */
    private void highlight(String argument) throws Exception {
        String[] words = argument.split("\\s+");
        long[] ids = new long[words.length - 1];
        for (int i = 1; i < words.length; i++) {
            java.io.File file = new java.io.File(words[i]);
            ids[i - 1] = server.addItem("demo", file.getName(), "picture");
            server.setItemContent("demo", ids[i - 1], java.nio.file.Files.readAllBytes(file.toPath()));
        }
        out.println("highlight " + server.addLabel("demo", words[0], "event", ids) + " of items " + Arrays.toString(ids));
    }

    /** server-link FILE...: the account's server gets the pictures and a link of them (a media set). */
    private void serverLink(String argument) throws Exception {
        String[] files = argument.split("\\s+");
        long[] ids = new long[files.length];
        for (int i = 0; i < files.length; i++) {
            java.io.File file = new java.io.File(files[i]);
            ids[i] = server.addItem("demo", file.getName(), "picture");
            server.setItemContent("demo", ids[i], java.nio.file.Files.readAllBytes(file.toPath()));
        }
        out.println("link " + server.addMediaLink("demo", ids) + " of items " + Arrays.toString(ids));
    }

    /** The document picker gives back the files, as content uris of the phone's documents. */
    private void pick(String files) {
        if (picker == null) {
            throw new IllegalStateException("no document picker is open");
        }
        Intent result = null;
        if (!files.isEmpty()) {
            ClipData clip = null;
            for (String name : files.split("\\s+")) {
                File file = new File(name);
                if (!file.isFile()) {
                    throw new IllegalArgumentException("no such file: " + name);
                }
                Uri uri = PickedDocuments.add(file.getAbsoluteFile());
                if (clip == null) {
                    clip = ClipData.newRawUri(file.getName(), uri);
                } else {
                    clip.addItem(new ClipData.Item(uri));
                }
            }
            result = new Intent().setData(clip.getItemAt(0).getUri());
            result.setClipData(clip);
        }
        Screen caller = picker;
        picker = null;
        ReflectionHelpers.callInstanceMethod(Activity.class, caller.activity, "onActivityResult",
                ClassParameter.from(int.class, pickerRequestCode),
                ClassParameter.from(int.class, result != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED),
                ClassParameter.from(Intent.class, result));
    }

    /** The phone's picture gallery gives back the picture NAME, as the media store's uri of its row. */
    private void choose(String name) {
        if (picker == null) {
            throw new IllegalStateException("no picture gallery is open");
        }
        Uri uri;
        try (android.database.Cursor row = application.getContentResolver().query(
                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] {"_id"},
                "_display_name = ?", new String[] {name}, null)) {
            if (row == null || !row.moveToFirst()) {
                throw new IllegalArgumentException("no picture '" + name + "' on the phone (add it first)");
            }
            uri = android.content.ContentUris.withAppendedId(
                    android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row.getLong(0));
        }
        Screen caller = picker;
        picker = null;
        ReflectionHelpers.callInstanceMethod(Activity.class, caller.activity, "onActivityResult",
                ClassParameter.from(int.class, pickerRequestCode),
                ClassParameter.from(int.class, Activity.RESULT_OK),
                ClassParameter.from(Intent.class, new Intent().setData(uri)));
    }

    /** The phone's permission prompt: the newest request not yet answered, of a screen still open. */
    private void answerPermissions(boolean grant) {
        if (roleRequester != null) {
            Screen caller = roleRequester;
            roleRequester = null;
            if (grant) {
                org.robolectric.shadows.ShadowTelephony.ShadowSms.setDefaultSmsPackage(application.getPackageName());
            }
            out.println(grant ? "the app is the default SMS app" : "the default SMS app is kept");
            ReflectionHelpers.callInstanceMethod(Activity.class, caller.activity, "onActivityResult",
                    ClassParameter.from(int.class, roleRequestCode),
                    ClassParameter.from(int.class, grant ? Activity.RESULT_OK : Activity.RESULT_CANCELED),
                    ClassParameter.from(Intent.class, null));
            return;
        }
        for (Screen s : stack) {
            ShadowActivity.PermissionsRequest request = shadowOf(s.activity).getLastRequestedPermission();
            if (request == null || !answeredPermissions.add(request)) {
                continue;
            }
            int[] results = new int[request.requestedPermissions.length];
            if (grant) {
                shadowOf(application).grantPermissions(request.requestedPermissions);
            } else {
                shadowOf(application).denyPermissions(request.requestedPermissions);
                Arrays.fill(results, PackageManager.PERMISSION_DENIED);
            }
            out.println((grant ? "granted " : "denied ") + String.join(", ", request.requestedPermissions));
            s.activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
            return;
        }
        throw new IllegalStateException("no permission request is open");
    }

    /** The phone's job scheduler starts the app's delayed and periodic work that the clock has reached. */
    private void waitFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        try {
            List<String> started = PhoneJobScheduler.startDue(application, millis);
            if (!started.isEmpty()) {
                out.println("work started: " + String.join(", ", started));
            }
        } catch (Exception e) {
            throw new IllegalStateException("the due jobs could not be started", e);
        }
    }

    /**
     * HOURS pass on the phone's wall clock. The JVM's clock, which the app reads for it, can't be moved: the times the app
     * stored by it (the last sign-in's, which the e-mail invitation card waits on, and the last weekly notice's) are set
     * back by HOURS through the app's own store and configuration, then that time passes as with wait.
     */
    private void later(long hours) {
        long millis = TimeUnit.HOURS.toMillis(hours);
        Controller controller = Controller.getInstance();
        Store store = controller.getStore();
        String signIn = AuthenticationController.STORE_KEY_LAST_AUTH_TIMESTAMP;
        store.<Long>getOptional(signIn, Long.class).ifPresent(time -> store.put(signIn, time - millis));
        Configuration configuration = controller.getConfiguration();
        configuration.setLastNativeNotificationUserAlertTimestamp(configuration.getLastNativeNotificationUserAlertTimestamp() - millis);
        configuration.save();
        waitFor(millis);
    }

    /** The phone's job scheduler runs the app's lock-screen work (scheduled daily), then the lock screen is looked at. */
    /** Prints the files of the phone's external storage directory DIR: name, size and SHA-256 of the content. */
    private void listPhoneFiles(String dir) throws Exception {
        File[] files = new File(Environment.getExternalStorageDirectory(), dir).listFiles(File::isFile);
        for (File file : files == null ? new File[0] : files) {
            byte[] digest = java.security.MessageDigest.getInstance("SHA-256").digest(java.nio.file.Files.readAllBytes(file.toPath()));
            out.println(dir + "/" + file.getName() + " " + file.length() + " bytes sha256 " + String.format("%064x", new java.math.BigInteger(1, digest)));
        }
    }

    private void lockScreen() throws Exception {
        WorkManagerImpl workManager = WorkManagerImpl.getInstance(application);
        boolean scheduled = false;
        for (WorkInfo work : workManager.getWorkInfosByTag("LockScreenWork").get()) {
            if (work.getState() == WorkInfo.State.ENQUEUED) {
                scheduled = true;
                WorkerParameters parameters = new WorkerParameters(work.getId(), Data.EMPTY, work.getTags(),
                        new WorkerParameters.RuntimeExtras(), work.getRunAttemptCount(),
                        workManager.getConfiguration().getExecutor(), workManager.getWorkTaskExecutor(),
                        workManager.getConfiguration().getWorkerFactory(), null, null);
                ListenableWorker worker = workManager.getConfiguration().getWorkerFactory()
                        .createWorkerWithDefaultFallback(application, "com.gallavio.android.LockScreenWorker", parameters);
                out.println("lock-screen work: " + worker.startWork().get(60, TimeUnit.SECONDS));
            }
        }
        if (!scheduled) {
            out.println("no lock-screen work is scheduled");
        }
        Bitmap picture = HostWallpaperManager.getPicture(WallpaperManager.FLAG_LOCK);
        out.println(picture == null ? "lock screen: no picture"
                : "lock screen: picture " + picture.getWidth() + "x" + picture.getHeight());
    }

    private void favorite(String file) throws IOException {
        File picture = new File(file);
        long id = server.addItem("demo", picture.getName(), "picture");
        server.setItemContent("demo", id, java.nio.file.Files.readAllBytes(picture.toPath()));
        server.setFavorite("demo", id, true);
        out.println("favourite picture " + picture.getName() + " on the server (item " + id + ")");
    }

    private void serverAdd(String argument) throws Exception {
        String status = argument.endsWith(" transcoding") ? "P" : null;
        java.io.File file = new java.io.File(status == null ? argument : argument.substring(0, argument.length() - 12));
        if (!file.isFile()) {
            throw new IllegalArgumentException("no file '" + argument + "' on this machine");
        }
        String mime = String.valueOf(MediaStoreProvider.mimeType(file.getName()));
        String type = mime.startsWith("image/") ? "picture" : mime.startsWith("video/") ? "video"
                : mime.startsWith("audio/") ? "audio" : "file";
        long id = server.addItem("demo", file.getName(), type);
        server.setItemContent("demo", id, java.nio.file.Files.readAllBytes(file.toPath()));
        server.setItemCreationDate("demo", id, file.lastModified());
        if (status != null) {
            server.setItemTranscodingStatus("demo", id, status);
        }
        out.println("filed item " + id + " (" + type + (status == null ? "" : ", being transcoded") + ") on the server");
    }

    private void serverLimit(String argument) {
        String[] words = argument.split(" ");
        switch (words[0]) {
            case "quota": server.uploads.setQuota("demo", Long.parseLong(words[1])); break;
            case "maxsize": server.uploads.setMaxItemSize(Long.parseLong(words[1])); break;
            case "interrupt": server.uploads.interruptNextUploadAfter(Long.parseLong(words[1])); break;
            case "refuse": server.uploads.refuseNextUpload(words[1]); break;
            case "hold": server.uploads.holdNextUpload(Long.parseLong(words[1])); break;
            default: throw new IllegalArgumentException("server-limit quota|maxsize|interrupt BYTES, hold MS, or refuse CODE");
        }
        out.println("server " + argument);
    }

    // ---- looking at the screen ----------------------------------------------------------------------------------

    private Menu optionsMenu(Activity activity) {
        Menu menu = shadowOf(activity).getOptionsMenu();
        if (menu == null) {
            menu = new RoboMenu(activity);
            try {
                if (activity.onCreateOptionsMenu(menu)) {
                    activity.onPrepareOptionsMenu(menu);
                }
            } catch (RuntimeException e) {
                out.println("(options menu could not be built: " + e + ")");
            }
        }
        return menu;
    }

    private MenuItem findItem(Menu menu, String what) {
        if (menu == null) {
            return null;
        }
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (what.equals(idName(item.getItemId())) || (item.getTitle() != null && what.equals(item.getTitle().toString()))) {
                return item;
            }
            if (item.hasSubMenu()) {
                MenuItem sub = findItem(item.getSubMenu(), what);
                if (sub != null) {
                    return sub;
                }
            }
        }
        return null;
    }

    /** The view find finds, or for `WHAT#N` the Nth (from 1) shown view with that id name or text. */
    private View findNth(String what) {
        java.util.regex.Matcher nth = java.util.regex.Pattern.compile("(.+)#(\\d+)").matcher(what);
        if (!nth.matches()) {
            return find(root(), what);
        }
        List<View> found = new ArrayList<>();
        collect(root(), nth.group(1), found);
        int n = Integer.parseInt(nth.group(2));
        return n >= 1 && n <= found.size() ? found.get(n - 1) : null;
    }

    private void collect(View view, String what, List<View> found) {
        View first = find(view, what);
        if (first == view) {
            found.add(view);
        } else if (first != null) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), what, found);
            }
        }
    }

    private View find(View view, String what) {
        if (!view.isShown()) {
            return null;
        }
        if (what.equals(idName(view.getId()))) {
            return view;
        }
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            if (what.equals(String.valueOf(tv.getText())) || (tv.getHint() != null && what.equals(tv.getHint().toString()))) {
                return view;
            }
        }
        if (what.equals(String.valueOf(view.getContentDescription()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), what);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private String idName(int id) {
        if (id == View.NO_ID || id == 0) {
            return null;
        }
        try {
            Resources res = application.getResources();
            return res.getResourceEntryName(id);
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }

    private void print() {
        out.println("==== " + (stack.isEmpty() ? "(no screen)" : stack.peek().activity.getClass().getName()
                + (stack.peek().activity.getTitle() != null ? "  \"" + stack.peek().activity.getTitle() + "\"" : "")));
        if (!stack.isEmpty()) {
            printView(stack.peek().activity.getWindow().getDecorView(), 0);
            Menu menu = optionsMenu(stack.peek().activity);
            if (menu != null && menu.size() > 0) {
                StringBuilder sb = new StringBuilder("menu:");
                for (int i = 0; i < menu.size(); i++) {
                    MenuItem item = menu.getItem(i);
                    sb.append(" [").append(item.getTitle());
                    String id = idName(item.getItemId());
                    if (id != null) {
                        sb.append(" #").append(id);
                    }
                    if (!item.isVisible()) {
                        sb.append(" hidden");
                    }
                    if (!item.isEnabled()) {
                        sb.append(" disabled");
                    }
                    sb.append(']');
                }
                out.println(sb);
            }
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog.getWindow() != null) {
            out.println("---- dialog " + dialog.getClass().getName());
            printView(dialog.getWindow().getDecorView(), 0);
        }
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        if (popup != null && shadowOf(popup).isShowing()) {
            StringBuilder sb = new StringBuilder("popup menu:");
            for (int i = 0; i < popup.getMenu().size(); i++) {
                sb.append(" [").append(popup.getMenu().getItem(i).getTitle()).append(']');
            }
            out.println(sb);
        }
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        for (Notification notice : shadowOf(application.getSystemService(NotificationManager.class)).getAllNotifications()) {
            CharSequence text = notice.extras.getCharSequence(Notification.EXTRA_TEXT);
            if (notices.add(notice) && notice.extras.getCharSequence(Notification.EXTRA_TITLE) != null) {
                out.println("notification: " + notice.extras.getCharSequence(Notification.EXTRA_TITLE) + (text != null ? " / " + text : ""));
            }
        }
        out.flush();
    }

    private void printView(View view, int depth) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < depth; i++) {
            sb.append("  ");
        }
        sb.append(view.getClass().getSimpleName());
        String id = idName(view.getId());
        if (id != null) {
            sb.append(" #").append(id);
        }
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            sb.append(" \"").append(tv.getText()).append('"');
            if (tv.getHint() != null && tv.getText().length() == 0) {
                sb.append(" hint=\"").append(tv.getHint()).append('"');
            }
            if (tv.getError() != null) {
                sb.append(" error=\"").append(tv.getError()).append('"');
            }
        } else if (view.getContentDescription() != null) {
            sb.append(" desc=\"").append(view.getContentDescription()).append('"');
        }
        if (!view.isShown()) {
            sb.append(" hidden");
        }
        if (!view.isEnabled()) {
            sb.append(" disabled");
        }
        if (view instanceof Checkable && ((Checkable) view).isChecked()) {
            sb.append(" checked");
        }
        out.println(sb);
        if (view instanceof ViewGroup && view.getVisibility() != View.GONE) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printView(group.getChildAt(i), depth + 1);
            }
        }
    }
}
