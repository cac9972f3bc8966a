package com.miretro.edgecontroller;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.miretro.edgecontroller.connection.ReconnectUnitActivity;
import com.miretro.edgecontroller.controlpoint.ControlPoint;
import com.miretro.edgecontroller.controlpoint.SMoIPControlPoint;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;

import io.reactivex.subjects.BehaviorSubject;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import standin.UnitStandIn;

/**
 * Runs the unit stand-in on this machine for a test, and waits for what the app does with it.
 */
public class UnitRule extends ExternalResource {
    public final UnitStandIn.Options options = new UnitStandIn.Options();
    public UnitStandIn unit;

    public UnitRule() {
        options.mdns = false;
        options.updateStepMillis = 100;
    }

    public UnitRule withMdns() {
        options.mdns = true;
        return this;
    }

    @Override
    protected void before() throws Exception {
        freshConnectionState();
        freshSnackbarQueue();
        start();
        warmUp();
    }

    private void start() throws IOException {
        unit = new UnitStandIn(options);
        unit.start();
    }

    /**
     * The app allows a unit one second to answer system/info, and a fresh JVM spends about that
     * long loading the classes of its first HTTP call, and again drawing its first screen (a phone
     * has them ready): one call is made first, through the app's own control point, and the
     * reconnect screen is drawn once without starting it.
     */
    private void warmUp() {
        Robolectric.buildActivity(ReconnectUnitActivity.class).create().visible().destroy();
        AtomicBoolean answered = new AtomicBoolean();
        new SMoIPControlPoint.Builder(options.host).get().httpGetSystemInfo()
                .subscribe(info -> answered.set(true), error -> answered.set(true));
        waitFor("the first HTTP call", answered::get);
    }

    /** Starts the unit again, with the options as they are now. */
    public void restart() throws Exception {
        unit.stop();
        start();
    }

    @Override
    protected void after() {
        try {
            allowLeakCanaryInstall();
            unit.stop();
            // The app's process ends with the test: its control point goes without a word, so that
            // the next test's connection state does not hear of this unit later.
            ControlPoint.destroy();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * LeakCanary allows one install per process, and each test starts the application anew.
     */
    public static void allowLeakCanaryInstall() throws ReflectiveOperationException {
        Field installed = Class.forName("com.squareup.leakcanary.internal.LeakCanaryInternals").getDeclaredField("installedRefWatcher");
        installed.setAccessible(true);
        installed.set(null, null);
    }

    /**
     * Each test starts the app anew, as a new process would, with a new app-wide connection state
     * (it lives in a static field, which the JVM keeps from the test before).
     */
    private static void freshConnectionState() throws ReflectiveOperationException {
        Field delegate = EdgeApplication.class.getDeclaredField("controlPointStateSubject$delegate");
        delegate.setAccessible(true);
        Object lazy = delegate.get(null);
        Field value = lazy.getClass().getDeclaredField("_value");
        value.setAccessible(true);
        value.set(lazy, BehaviorSubject.create());
    }

    /**
     * A new process also has a new snackbar queue. The library's queue is static: the JVM keeps a
     * banner of the test before as the current one, and the next banner waits behind it.
     */
    private static void freshSnackbarQueue() throws ReflectiveOperationException {
        Field manager = Class.forName("com.google.android.material.snackbar.SnackbarManager").getDeclaredField("snackbarManager");
        manager.setAccessible(true);
        manager.set(null, null);
    }

    /**
     * Runs the main looper until the condition holds, for at most 15 s.
     */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
