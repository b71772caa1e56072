package com.zy.elecyc;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zy.elecyc.common.widget.cachewebview.CacheWebView;
import com.zy.elecyc.module.system.ui.WebViewActivity;
import com.zy.elecyc.module.user.entity.UserEntity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import app.session.UserManager;
import app.util.ConnectionChecker;
import app.web.WebLauncher;
import backend.BackendServer;
import repository.DeviceRepository;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as a user would under Robolectric: starts the backend stand-in once, launches the
 * manifest's launcher activity, follows every activity the app starts (and finishes), lets the
 * main looper and the network threads run, and finds views by text or id name to tap and type.
 */
public class AppDriver {
    /**
     * Static: one backend server per JVM, shared by every driver and test.
     */
    private static BackendServer backend;
    /**
     * Screens in start order; the last one is the shown screen.
     */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /**
     * Intents for other apps, in the order settle() took them.
     */
    private final List<Intent> outside = new ArrayList<>();
    /**
     * The toast describe() printed last, so repeated calls do not print it again.
     */
    private String lastToast;

    public AppDriver() {
        // Each test gets a new application; the app's static caches must not carry the previous one's.
        setStatic(app.util.PreferenceUtil.class, "preferences", null);
        // What the splash readies (NetworkUtils.init), for screens a test opens directly; launch() drops it again.
        ConnectionChecker.init(RuntimeEnvironment.getApplication());
        // Dropped so the next use creates and registers an api for this test's application.
        setStatic(wechat.WxApiHelper.class, "api", null);
        // The vehicle link lives in singletons (one on the bus): no test starts with the previous one's.
        try {
            java.lang.reflect.Field f = command.CommandFactory.class.getDeclaredField("instance");
            f.setAccessible(true);
            // Unregistered before the reference is dropped; otherwise the old CommandFactory stays
            // subscribed on EventBus and keeps handling events.
            if (f.get(null) != null) bus.EventBus.getDefault().unregister(f.get(null));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        setStatic(command.CommandFactory.class, "instance", null);
        setStatic(app.ble.BleManager.class, "instance", null);
        setStatic(app.bluetooth.util.BluetoothUtils.class, "lastActionTime", -1L);
        // The AMap stand-in's simulated position, addresses and navigation; the app's HTTP log kept quiet.
        com.amap.api.location.AMapLocationClient.clearSimulatedLocation();
        com.amap.api.services.geocoder.GeocodeSearch.clearAddresses();
        com.amap.api.navi.AMapNavi.destroy();
        java.util.logging.Logger.getLogger("").setLevel(java.util.logging.Level.WARNING);
        // The app's static dialogs belong to the previous test's screens.
        setStatic(app.dialog.DeviceListHelper.class, "shareDialog", null);
        setStatic(app.dialog.DeviceListHelper.class, "renewDialog", null);
        // FileProvider keeps each authority's roots, which lie in the previous test's data directory.
        try {
            java.lang.reflect.Field f = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            f.setAccessible(true);
            ((java.util.Map<?, ?>) f.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // Rx timers (the home page's 5 s polls) tick on the main looper by its clock, so waitFor moves them too.
        io.reactivex.plugins.RxJavaPlugins.setComputationSchedulerHandler(s -> new LooperClockScheduler());
        // SingleClickListener's 800 ms guard reads the wall clock (waitFor does not move it): no tap carries over.
        setStatic(app.util.PackageUtil.class, "lastClickTime", 0L);
    }

    /**
     * Sets a private static field by name; a missing field fails the test as IllegalStateException
     * rather than being skipped.
     */
    public static void setStatic(Class<?> cls, String field, Object value) {
        try {
            java.lang.reflect.Field f = cls.getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The backend stand-in, started once per test JVM before the app's network layer loads. */
    public static synchronized BackendServer backend() {
        // Must run before ApiClient loads, as requestsInFlight notes; launch() and start() call it
        // first for that reason.
        if (backend == null) {
            backend = new BackendServer();
            try {
                backend.start();
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return backend;
    }

    public static void setLocale(String tag) {
        Locale locale = Locale.forLanguageTag(tag);
        // Both the JVM default and Robolectric's resource qualifiers are set, so formatting and
        // resources agree; e.g. "zh-CN" gives "zh-rCN".
        Locale.setDefault(locale);
        RuntimeEnvironment.setQualifiers(locale.getLanguage() + "-r" + locale.getCountry());
    }

    /** Signs in a user the stand-in has, as the login screen does: the repository's login, its user saved. */
    public static UserEntity signIn(String phone, String password) {
        // blockingFirst blocks the test thread for the reply and rethrows any error here.
        return saved(new DeviceRepository().login(phone, password).blockingFirst());
    }

    /** As signIn, for a number with this area code (null: a domestic number), as the overseas login does. */
    public static UserEntity signInIntl(String phone, String password, String areaCode) {
        return saved(new DeviceRepository().loginIntl(phone, password, areaCode).blockingFirst());
    }

    private static UserEntity saved(UserEntity user) {
        UserManager.saveUser(user);
        return user;
    }

    /**
     * Starts the launcher activity of the manifest, as a cold start: the connection checker is the
     * splash's to ready, so it is dropped first.
     */
    public AppDriver launch() {
        backend();
        setStatic(ConnectionChecker.class, "instance", null);
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // resolveActivity gives null when no activity matches, and the next line then throws.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
        main.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
        return start(main);
    }

    /** Starts one activity by intent, as another app or the system would. */
    public AppDriver start(Intent intent) {
        backend();
        open(intent);
        settle();
        return this;
    }

    @SuppressWarnings("unchecked")
    private void open(Intent intent) {
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // CLEAR_TASK finishes every open screen; the next settle round removes them and
            // delivers their results.
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
                for (ActivityController<? extends Activity> c : stack) {
                    c.get().finish();
                }
            }
            // setup() runs create, start, post-create, resume and visible, so the screen is shown
            // when this returns.
            stack.add(Robolectric.buildActivity(cls, intent).setup());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Lets the app run: main-looper tasks, network replies, started and finished activities. */
    public AppDriver settle() {
        // Ends after 5 quiet rounds in a row or 400 rounds at most; at 20 ms a round that is at
        // least 100 ms of quiet and at most about 8 s of sleep.
        for (int quiet = 0, i = 0; quiet < 5 && i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean changed = false;
            Intent next;
            // Own-package intents become new screens; anything else, including intents without a
            // component, goes to outside.
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && next.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
                    open(next);
                    changed = true;
                } else {
                    outside.add(next);
                }
            }
            // Walks from the top so that removing by index keeps the lower indices valid.
            for (int k = stack.size() - 1; k >= 0; k--) {
                ActivityController<? extends Activity> c = stack.get(k);
                if (c.get().isFinishing()) {
                    stack.remove(k);
                    // After removal, index k-1 is the screen below, which receives the result
                    // before this one is destroyed.
                    deliverResult(c.get(), k);
                    c.pause().stop().destroy();
                    changed = true;
                }
            }
            // Background work resets the count without ending the round's wait for a change.
            if (changed || backgroundBusy()) {
                quiet = 0;
                // No sleep after a change, so new screens and posts are idled at once.
                if (!changed) sleep(20);
            } else {
                // An HTTP call in flight keeps quiet at 0, so a slow first reply is not mistaken
                // for quiet.
                quiet = requestsInFlight() ? 0 : quiet + 1;
                sleep(20);
            }
        }
        return this;
    }

    /** Whether the app's HTTP clients still wait for a reply (a cold first request can take a while). */
    private static boolean requestsInFlight() {
        if (backend == null) {
            return false; // ApiClient must not load before the stand-in has set its URL
        }
        try {
            for (String name : new String[]{"shortClient", "longClient"}) {
                java.lang.reflect.Field f = app.network.ApiClient.class.getDeclaredField(name);
                f.setAccessible(true);
                if (((okhttp3.OkHttpClient) f.get(null)).dispatcher().runningCallsCount() > 0) return true;
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return false;
    }

    /** Whether a network, RxJava IO or Glide thread is at work (a reply is still to come to the main looper). */
    private static boolean backgroundBusy() {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            String name = t.getName();
            // Only RUNNABLE threads count, so idle pool threads do not hold settle up.
            if ((name.startsWith("RxCachedThreadScheduler") || name.startsWith("OkHttp ") || name.startsWith("glide-")) && t.getState() == Thread.State.RUNNABLE) {
                return true;
            }
        }
        return false;
    }

    private void deliverResult(Activity finished, int index) {
        // Index 0 has no screen below it to take a result.
        if (index > 0 && index <= stack.size()) {
            Activity caller = stack.get(index - 1).get();
            int code = shadowOf(finished).getResultCode();
            Intent data = shadowOf(finished).getResultIntent();
            // Reading drains the caller's pending requests; the first one whose target class
            // matches gets the result.
            for (org.robolectric.shadows.ShadowActivity.IntentForResult r : pendingRequests(caller)) {
                if (r.intent.getComponent() != null && r.intent.getComponent().getClassName().equals(finished.getClass().getName())) {
                    shadowOf(caller).receiveResult(r.intent, code, data);
                    return;
                }
            }
        }
    }

    private List<org.robolectric.shadows.ShadowActivity.IntentForResult> pendingRequests(Activity caller) {
        List<org.robolectric.shadows.ShadowActivity.IntentForResult> all = new ArrayList<>();
        org.robolectric.shadows.ShadowActivity.IntentForResult r;
        while ((r = shadowOf(caller).getNextStartedActivityForResult()) != null) {
            all.add(r);
        }
        return all;
    }

    /** Moves the clock on (delayed posts such as the splash's 1 s wait, countdowns) and settles. */
    public AppDriver waitFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        // The app's double-click guard (PackageUtil) reads the wall clock, not the looper's: its
        // last click is aged by the same time.
        try {
            java.lang.reflect.Field last = app.util.PackageUtil.class.getDeclaredField("lastClickTime");
            last.setAccessible(true);
            // E.g. a tap then waitFor(1000) leaves lastClickTime 1000 ms further back, past the
            // 800 ms guard.
            last.setLong(null, last.getLong(null) - millis);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return settle();
    }

    /** Destroys every screen still open, so nothing stays registered on the app's buses. */
    public void close() {
        // Top first, as a task is finished; the final idle runs what onDestroy posted.
        for (int k = stack.size() - 1; k >= 0; k--) {
            ActivityController<? extends Activity> c = stack.remove(k);
            c.get().finish();
            c.pause().stop().destroy();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The intents the app started for other apps or the system (map apps, settings), as settle() took them. */
    public List<Intent> startedOutside() {
        return outside;
    }

    public Activity current() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    public Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // The latest dialog counts only while it shows; a dismissed one gives null.
        return d != null && d.isShowing() ? d : null;
    }

    private View root() {
        Dialog d = dialog();
        // A shown dialog takes over lookup, as it covers the screen.
        if (d != null) {
            return d.getWindow().getDecorView();
        }
        return current() == null ? null : current().getWindow().getDecorView();
    }

    /** The visible view with this text (or hint, while empty), or with this id name when the key starts with '@'. */
    public View find(String key) {
        View v = find(root(), key);
        if (v == null) {
            throw new AssertionError("no visible view \"" + key + "\" on " + describe());
        }
        return v;
    }

    public boolean has(String key) {
        return find(root(), key) != null;
    }

    private View find(View v, String key) {
        // Hidden views and their children are skipped, so a match is always on screen.
        if (v == null || !v.isShown()) {
            return null;
        }
        // '@' keys compare resource entry names, e.g. "@tab_mine"; text compares after trim, and
        // the hint counts only while the text is empty.
        if (key.startsWith("@")) {
            if (v.getId() != View.NO_ID && key.substring(1).equals(idName(v))) return v;
        } else if (v instanceof TextView && (key.equals(((TextView) v).getText().toString().trim())
                || ((TextView) v).getText().length() == 0 && ((TextView) v).getHint() != null && key.equals(((TextView) v).getHint().toString()))) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            // Depth first in child order: the first match wins.
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = find(g.getChildAt(i), key);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps the view (or its nearest clickable parent, as a finger would). */
    public AppDriver tap(String key) {
        tapTarget(key).performClick();
        return settle();
    }

    /** The view a tap on key lands on: the view itself or its nearest clickable parent. */
    public View tapTarget(String key) {
        View v = find(key);
        // E.g. a label inside a clickable row taps the row; with nothing clickable, the root is
        // tapped.
        while (!v.isClickable() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        return v;
    }

    /** Taps the link with this text inside a shown text (the dialog's while one shows), as LinkMovementMethod would. */
    public AppDriver tapLink(String link) {
        TextView text = withLink(root(), link);
        if (text == null) {
            throw new AssertionError("no link \"" + link + "\" on " + describe());
        }
        // Calls the span's onClick directly; no touch event is simulated.
        linkSpan((Spanned) text.getText(), link).onClick(text);
        return settle();
    }

    private static TextView withLink(View v, String link) {
        if (v == null || !v.isShown()) {
            return null;
        }
        if (v instanceof TextView && ((TextView) v).getText() instanceof Spanned && linkSpan((Spanned) ((TextView) v).getText(), link) != null) {
            return (TextView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TextView found = withLink(((ViewGroup) v).getChildAt(i), link);
            if (found != null) return found;
        }
        return null;
    }

    private static ClickableSpan linkSpan(Spanned text, String link) {
        for (ClickableSpan span : text.getSpans(0, text.length(), ClickableSpan.class)) {
            // The span's covered text must equal link exactly.
            if (text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString().equals(link)) return span;
        }
        return null;
    }

    public AppDriver type(String idKey, String text) {
        View v = find(idKey);
        // An id on a container types into its first EditText, depth first.
        EditText edit = v instanceof EditText ? (EditText) v : firstEdit(v);
        edit.setText(text);
        return settle();
    }

    private EditText firstEdit(View v) {
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText e = firstEdit(((ViewGroup) v).getChildAt(i));
                if (e != null) return e;
            }
        }
        return null;
    }

    public AppDriver back() {
        current().onBackPressed();
        return settle();
    }

    /** The last intent the app started for another app (system settings, a browser, a map app), or null. */
    public Intent outside() {
        return outside.isEmpty() ? null : outside.get(outside.size() - 1);
    }

    /** The URL of the H5 page the app opened last, which must be the shown screen. */
    public String openedWebUrl() {
        org.junit.Assert.assertEquals(WebViewActivity.class, current().getClass());
        return current().getIntent().getStringExtra("extra_url");
    }

    /** Opens an H5 page in the app's container, as the app's tiles and entries do; returns the screen shown then. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T openPage(String url) {
        // With no screen open, the application context starts the page.
        WebLauncher.open(current() != null ? current() : RuntimeEnvironment.getApplication(), url);
        settle();
        return (T) current();
    }

    /** The page's web view: the app container's X5 view (the platform WebView here), or the agreement screen's. */
    public static WebView webView(Activity page) {
        CacheWebView web = page.findViewById(R.id.common_web_view);
        return web != null ? (WebView) web.getView() : page.findViewById(R.id.wv);
    }

    /** The URL (or javascript: call) the page's web view was given last. */
    public static String lastLoadedUrl(Activity page) {
        return shadowOf(webView(page)).getLastLoadedUrl();
    }

    /** What the H5 page does with window.android.postMessage(json); the app's bridge posts its work to the main looper. */
    public static void postMessage(Activity page, String json) {
        try {
            Object bridge = shadowOf(webView(page)).getJavascriptInterface("android");
            // Looked up as declared on the bridge's class, so a non-public postMessage is called
            // as well.
            java.lang.reflect.Method postMessage = bridge.getClass().getDeclaredMethod("postMessage", String.class);
            postMessage.setAccessible(true);
            postMessage.invoke(bridge, json);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The camera app's answer to the screen's capture request: a picture of a QR code of text (size
     * pixels square) written where the request asked, then OK. Returns where it was written.
     */
    public Uri answerCaptureWithQrCode(Activity screen, String text, int size) throws Exception {
        ShadowActivity.IntentForResult capture = shadowOf(screen).getNextStartedActivityForResult();
        org.junit.Assert.assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < size; x++) {
            for (int y = 0; y < size; y++) {
                // Set cells black, clear cells white; encode already scales the matrix to size by
                // size.
                image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
        }
        // Written in the screen's cache directory under the output URI's last segment, which the
        // screen must read back from there.
        ImageIO.write(image, "png", new File(screen.getCacheDir(), output.getLastPathSegment()));
        // No data intent: the screen reads the picture from the place it asked for.
        shadowOf(screen).receiveResult(capture.intent, Activity.RESULT_OK, null);
        settle();
        return output;
    }

    public String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The shown screen (or dialog) and its visible texts, one line each. */
    public String describe() {
        StringBuilder out = new StringBuilder();
        Activity a = current();
        out.append("== screen: ").append(a == null ? "(none)" : a.getClass().getSimpleName()).append('\n');
        if (a != null) {
            texts(a.getWindow().getDecorView(), out, "   ");
        }
        Dialog d = dialog();
        if (d != null) {
            StringBuilder dialogTexts = new StringBuilder();
            texts(d.getWindow().getDecorView(), dialogTexts, "   ");
            // A dialog with no visible text yet is shown as loading.
            out.append(dialogTexts.length() == 0 ? "== dialog: (loading)\n" : "== dialog:\n" + dialogTexts);
        }
        String t = toast();
        // Only a toast not printed before is added.
        if (t != null && !t.equals(lastToast)) {
            out.append("== toast: ").append(t).append('\n');
            lastToast = t;
        }
        return out.toString();
    }

    private void texts(View v, StringBuilder out, String indent) {
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView) {
            TextView tv = (TextView) v;
            String text = tv.getText().toString().trim();
            if (text.isEmpty() && tv.getHint() != null) {
                text = "(" + tv.getHint() + ")";
            }
            String id = v.getId() != View.NO_ID ? " @" + idName(v) : "";
            // EditTexts are listed even when empty, so input fields always show.
            if (!text.isEmpty() || v instanceof EditText) {
                out.append(indent).append(text.replace('\n', ' ')).append(id).append('\n');
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), out, indent);
            }
        }
    }

    private static String idName(View v) {
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return String.valueOf(v.getId());
        }
    }

    /** The main looper as an Rx scheduler whose now() is the looper's clock (periodic ticks are timed by it). */
    private static final class LooperClockScheduler extends io.reactivex.Scheduler {
        private final io.reactivex.Scheduler looper = io.reactivex.android.schedulers.AndroidSchedulers.from(Looper.getMainLooper());

        @Override
        public long now(TimeUnit unit) {
            // uptimeMillis is the clock Robolectric's main looper advances in idleFor, so periodic
            // Rx timers fire as waitFor moves time.
            return unit.convert(android.os.SystemClock.uptimeMillis(), TimeUnit.MILLISECONDS);
        }

        @Override
        public Worker createWorker() {
            final Worker worker = looper.createWorker();
            return new Worker() {
                @Override
                public io.reactivex.disposables.Disposable schedule(Runnable run, long delay, TimeUnit unit) {
                    // Delays are posted on the main looper, so they run only when it is idled or
                    // advanced.
                    return worker.schedule(run, delay, unit);
                }

                @Override
                public long now(TimeUnit unit) {
                    return LooperClockScheduler.this.now(unit);
                }

                @Override
                public void dispose() {
                    worker.dispose();
                }

                @Override
                public boolean isDisposed() {
                    return worker.isDisposed();
                }
            };
        }
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // The interrupt flag is restored rather than lost.
            Thread.currentThread().interrupt();
        }
    }
}
