package com.miretro.edgecontroller;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.rules.ExternalResource;

import java.io.IOException;
import java.lang.reflect.Field;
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
    protected void before() throws IOException {
        unit = new UnitStandIn(options);
        unit.start();
    }

    /** Starts the unit again, with the options as they are now. */
    public void restart() throws Exception {
        unit.stop();
        before();
    }

    @Override
    protected void after() {
        try {
            allowLeakCanaryInstall();
            unit.stop();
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
