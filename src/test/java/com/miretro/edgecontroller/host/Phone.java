package com.miretro.edgecontroller.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.Objects;
import java.util.function.BooleanSupplier;

/**
 * What the phone does around the app: its Wi-Fi, and starting the activities and services the app
 * asks for (Robolectric starts none by itself).
 */
public class Phone {
    /** An activity the app started, and the request code it was started for (-1 for none). */
    public static class Started {
        public final Activity activity;
        final org.robolectric.android.controller.ActivityController<? extends Activity> controller;
        final Activity caller;
        final int requestCode;
        final Intent intent;

        Started(org.robolectric.android.controller.ActivityController<? extends Activity> controller, Activity caller,
                int requestCode, Intent intent) {
            this.controller = controller;
            this.activity = controller.get();
            this.caller = caller;
            this.requestCode = requestCode;
            this.intent = intent;
        }
    }

    public final List<Started> stack = new ArrayList<>();
    /** An activity requested just before another one, which waits under that one until it is on top. */
    private static class Waiting {
        final Intent intent;
        final Activity caller;
        final int requestCode;

        Waiting(Intent intent, Activity caller, int requestCode) {
            this.intent = intent;
            this.caller = caller;
            this.requestCode = requestCode;
        }
    }
    /** The requests that wait under an activity of the stack, the last to come first. */
    private final java.util.Map<Activity, List<Waiting>> waiting = new java.util.HashMap<>();
    /** The texts of the snackbars shown so far (they go away by themselves). */
    public final Set<String> snackbars = new LinkedHashSet<>();
    /** The activities started so far, in order. */
    public final List<Class<?>> history = new ArrayList<>();
    /** Intents that leave the app, newest last. */
    public final List<Intent> outside = new ArrayList<>();
    /** Called when activities have started or ended. */
    public Runnable onChange = () -> { };
    private long lastTick = System.currentTimeMillis();

    /**
     * The phone installs the app's content providers, as the system does when the app starts, and
     * has a browser, which also opens store links.
     */
    @SuppressWarnings("unchecked")
    public Phone() {
        // Statics outlive a test: each phone starts on its own network.
        ssid = "\"HomeNetwork\"";
        moved = false;
        Context context = RuntimeEnvironment.getApplication();
        try {
            for (ProviderInfo provider : context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
                Robolectric.setupContentProvider((Class<ContentProvider>) Class.forName(provider.name), provider.authority);
            }
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.Browser");
        var packages = shadowOf(context.getPackageManager());
        packages.addActivityIfNotPresent(browser);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        for (String scheme : new String[]{"http", "https", "market"}) {
            filter.addDataScheme(scheme);
        }
        packages.addIntentFilterForActivity(browser, filter);
    }

    /**
     * Reports Wi-Fi connected (to the network the phone was last on) or off, as the system does, to
     * the app's network watchers.
     */
    public static void wifi(boolean connected) {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With Wi-Fi off the phone is on mobile data.
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                connected ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(manager).setActiveNetworkInfo(info);
        if (connected) {
            WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
            shadowOf(wifiInfo).setSSID(ssid.replace("\"", ""));
            shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifiInfo);
        }
        Network network = ShadowNetwork.newInstance(1);
        for (ConnectivityManager.NetworkCallback callback : new ArrayList<>(shadowOf(manager).getNetworkCallbacks())) {
            if (connected) {
                callback.onAvailable(network);
            } else {
                callback.onLost(network);
            }
        }
    }

    /** The Wi-Fi network the phone is on, as WifiInfo quotes it; "HomeNetwork" at first. */
    private static String ssid = "\"HomeNetwork\"";
    private int lastEnabled = -1;
    /** Whether the phone has moved to another network than the one it started on. */
    private static boolean moved;
    private final Set<ConnectivityManager.NetworkCallback> told = new java.util.HashSet<>();

    /** A Wi-Fi scan finds a network with that name (the phone answers the app's location request). */
    public static void scan(String name) {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_COARSE_LOCATION);
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setScanResults(java.util.Collections.singletonList(
                ShadowScanResult.newInstance(name, "02:00:00:00:00:01", "[ESS]", -40, 2412)));
        context.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
    }

    /** The phone joins the Wi-Fi network with that name, and the system says so. */
    public static void join(String name) {
        Context context = RuntimeEnvironment.getApplication();
        ssid = "\"" + name + "\"";
        moved = true;
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(name);
        shadowOf(wifi).setConnectionInfo(info);
        NetworkInfo network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(network).setExtraInfo(ssid);
        context.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, network));
    }

    /** Joins the network the app enabled, and tells new network watchers that Wi-Fi is there. */
    private void followWifi() {
        Context context = RuntimeEnvironment.getApplication();
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        var enabled = shadowOf(wifi).getLastEnabledNetwork();
        if (enabled != null && enabled.first != lastEnabled) {
            lastEnabled = enabled.first;
            for (WifiConfiguration configuration : wifi.getConfiguredNetworks()) {
                if (configuration.networkId == lastEnabled) {
                    join(configuration.SSID.replace("\"", ""));
                }
            }
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (ConnectivityManager.NetworkCallback callback : new ArrayList<>(shadowOf(manager).getNetworkCallbacks())) {
            // Once the phone has moved, a watcher registered since hears of the network it is on.
            if (told.add(callback) && moved) {
                callback.onAvailable(ShadowNetwork.newInstance(1));
            }
        }
    }

    /** Launches the app from its launcher entry. */
    public void launch() {
        Context context = RuntimeEnvironment.getApplication();
        start(Objects.requireNonNull(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())), null, -1);
    }

    /** Turns the phone: the top activity is made again from its saved state, as on a rotation. */
    public void rotate() {
        Started turned = stack.remove(stack.size() - 1);
        turned.controller.recreate();
        stack.add(new Started(turned.controller, turned.caller, turned.requestCode, turned.intent));
        run();
    }

    /** Opens an activity of the app, as another part of the app would. */
    public void open(Class<? extends Activity> type) {
        start(new Intent(RuntimeEnvironment.getApplication(), type), top(), -1);
    }

    public Activity top() {
        shown = stack.isEmpty() ? null : stack.get(stack.size() - 1).activity;
        return shown;
    }

    /**
     * Lets the real time since the last call pass on the main looper, then starts what the app
     * asked for and ends what it finished.
     */
    public void run() {
        long now = System.currentTimeMillis();
        // At most 200 ms at a time, so that a slow step does not skip what the app shows briefly.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(1, Math.min(200, now - lastTick))));
        lastTick = now;
        followWifi();
        boolean changed = true;
        while (changed) {
            changed = startRequested() | endFinished();
            shadowOf(Looper.getMainLooper()).idle();
        }
        noteSnackbars();
    }

    /** Notes the snackbars on screen, also before another activity covers them. */
    private void noteSnackbars() {
        for (View window : windows()) {
            List<View> shown = new ArrayList<>();
            collect(window, "snackbar_text", shown);
            for (View view : shown) {
                snackbars.add(((TextView) view).getText().toString());
            }
        }
    }

    /** Runs the app until the condition holds, for at most 20 s. */
    public void runUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            run();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private boolean startRequested() {
        boolean any = false;
        var app = shadowOf(RuntimeEnvironment.getApplication());
        org.robolectric.shadows.ShadowActivity.IntentForResult next;
        // Robolectric hands the requests newest first. As on a phone, the last one comes on top,
        // and those requested before it wait under it until they come to the top.
        List<org.robolectric.shadows.ShadowActivity.IntentForResult> requested = new ArrayList<>();
        while ((next = app.getNextStartedActivityForResult()) != null) {
            requested.add(0, next);
        }
        // Started before the finished ones end, so that (as on a phone) the activity below one
        // that starts another and finishes does not come back in between.
        Activity caller = top();
        while (!requested.isEmpty()) {
            next = requested.remove(requested.size() - 1);
            start(next.intent, caller, next.requestCode, true);
            any = true;
            onChange.run();
            if (top() != caller && !requested.isEmpty()) {
                List<Waiting> under = new ArrayList<>();
                for (org.robolectric.shadows.ShadowActivity.IntentForResult request : requested) {
                    under.add(new Waiting(request.intent, caller, request.requestCode));
                }
                waiting.put(top(), under);
                requested.clear();
            }
        }
        Intent service;
        while ((service = app.getNextStartedService()) != null) {
            startService(service);
            any = true;
        }
        return any;
    }

    private void start(Intent intent, Activity caller, int requestCode) {
        start(intent, caller, requestCode, true);
    }

    /** Starts an activity of the app over the top one, which is shown, or already stopped. */
    @SuppressWarnings("unchecked")
    private void start(Intent intent, Activity caller, int requestCode, boolean belowShown) {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        if (intent.getComponent() == null || !pkg.equals(intent.getComponent().getPackageName())) {
            outside.add(intent);
            return;
        }
        Class<? extends Activity> type;
        try {
            type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        Activity below = top();
        noteSnackbars();
        if (below != null && belowShown) {
            stackEntry(below).controller.pause();
        }
        var controller = org.robolectric.Robolectric.buildActivity(type, intent).setup();
        history.add(type);
        stack.add(new Started(controller, caller, requestCode, intent));
        if (below != null && belowShown && !below.isFinishing()) {
            stackEntry(below).controller.stop();
        }
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            waiting.clear();
            for (Started started : new ArrayList<>(stack.subList(0, stack.size() - 1))) {
                started.activity.finish();
            }
        }
    }

    /** Starts a service that the app's manifest declares; the system starts no other. */
    private void startService(Intent intent) {
        try {
            RuntimeEnvironment.getApplication().getPackageManager().getServiceInfo(intent.getComponent(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return;
        }
        try {
            @SuppressWarnings("unchecked")
            Class<? extends android.app.Service> type =
                    (Class<? extends android.app.Service>) Class.forName(intent.getComponent().getClassName());
            org.robolectric.Robolectric.buildService(type, intent).create().startCommand(0, 1);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private boolean endFinished() {
        boolean any = false;
        for (Started started : new ArrayList<>(stack)) {
            if (!started.activity.isFinishing()) {
                continue;
            }
            boolean wasTop = started.activity == top();
            // Each lifecycle step runs the main looper, so it may have started another and finished
            // since the requests were taken. As on a phone, the one it started comes on top before
            // it ends, so the one below does not come back in between.
            if (wasTop && startRequested()) {
                return true;
            }
            if (wasTop) {
                started.controller.pause();
            }
            started.controller.stop().destroy();
            List<Waiting> under = waiting.remove(started.activity);
            int at = stack.indexOf(started);
            if (under != null && !wasTop) {
                // They now wait under the one above, deeper than its own.
                waiting.merge(stack.get(at + 1).activity, under, (its, deeper) -> {
                    deeper.addAll(its);
                    return deeper;
                });
            }
            stack.remove(started);
            any = true;
            if (started.caller != null && started.requestCode >= 0 && stack.contains(stackEntry(started.caller))) {
                shadowOf(started.caller).receiveResult(started.intent, shadowOf(started.activity).getResultCode(),
                        shadowOf(started.activity).getResultIntent());
            }
            Activity below = top();
            if (wasTop && under != null) {
                Waiting next = under.remove(under.size() - 1);
                start(next.intent, next.caller, next.requestCode, false);
                if (!under.isEmpty()) {
                    waiting.put(top(), under);
                }
            }
            if (wasTop && below != null && top() == below) {
                stack.get(stack.size() - 1).controller.restart().resume();
            }
            onChange.run();
        }
        return any;
    }

    /** The activity on top, whose window and those above it are on screen. */
    private static Activity shown;

    /** The root views of the shown windows, the topmost last. */
    @SuppressWarnings("unchecked")
    public static List<View> windows() {
        try {
            Class<?> global = Class.forName("android.view.WindowManagerGlobal");
            Object instance = global.getMethod("getInstance").invoke(null);
            Method views = global.getMethod("getWindowViews");
            List<View> all = (List<View>) views.invoke(instance);
            int first = Phone.shown == null ? -1 : all.indexOf(Phone.shown.getWindow().getDecorView());
            List<View> visible = new ArrayList<>();
            for (View view : all.subList(Math.max(first, 0), all.size())) {
                if (view.getVisibility() == View.VISIBLE && view.isAttachedToWindow()) {
                    visible.add(view);
                }
            }
            return visible;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The view with that id name (ID or ID:N), searched from the topmost window down. */
    public static View find(String name) {
        int index = 0;
        if (name.contains(":")) {
            index = Integer.parseInt(name.substring(name.indexOf(':') + 1));
            name = name.substring(0, name.indexOf(':'));
        }
        List<View> windows = windows();
        for (int i = windows.size() - 1; i >= 0; i--) {
            List<View> matches = new ArrayList<>();
            collect(windows.get(i), name, matches);
            if (matches.size() > index) {
                return matches.get(index);
            }
        }
        throw new IllegalArgumentException("no view " + name + (index > 0 ? ":" + index : "") + " on screen");
    }

    private static void collect(View view, String name, List<View> matches) {
        if (!view.isShown()) {
            return;
        }
        if (name.equals(idName(view))) {
            matches.add(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), name, matches);
            }
        }
    }

    public static String idName(View view) {
        if (view.getId() == View.NO_ID) {
            return null;
        }
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The shown view with that id name that shows that text; list rows are scrolled to. */
    public static View withText(String name, String text) {
        for (int scrolls = 0; scrolls < 10; scrolls++) {
            for (View window : windows()) {
                List<View> matches = new ArrayList<>();
                collect(window, name, matches);
                for (View view : matches) {
                    if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
                        return view;
                    }
                }
            }
            for (View window : windows()) {
                scrollLists(window);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        throw new IllegalArgumentException("no view " + name + " showing " + text);
    }

    /** Whether a view with that id name shows that text, the lists scrolled to find it. */
    public static boolean shows(String name, String text) {
        try {
            return withText(name, text) != null;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    private static void scrollLists(View view) {
        if (view instanceof androidx.recyclerview.widget.RecyclerView && view.isShown()) {
            view.scrollBy(0, view.getHeight() / 2);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                scrollLists(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** Whether a shown view with that id name shows that text. */
    public static boolean has(String name, String text) {
        for (View window : windows()) {
            List<View> matches = new ArrayList<>();
            collect(window, name, matches);
            for (View view : matches) {
                if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
                    return true;
                }
            }
        }
        return false;
    }

    /** A finger down, moved and lifted at X, Y (fractions of the view's size). */
    public static void touch(View view, float fx, float fy) {
        long time = SystemClock.uptimeMillis();
        float x = view.getWidth() * fx, y = view.getHeight() * fy;
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_MOVE, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_UP, x, y, 0));
    }

    private Started stackEntry(Activity activity) {
        for (Started started : stack) {
            if (started.activity == activity) {
                return started;
            }
        }
        return null;
    }
}
