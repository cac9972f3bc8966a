package com.miretro.edgecontroller.utils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * The app's log. crashLog, crashLogKey and logThrowable also go to the crash reports. Messages may
 * be null.
 */
public class Log {

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, String.valueOf(msg));
    }

    public static void crashLog(String tag, String msg) {
        d(tag, msg);
        FirebaseCrashlytics.getInstance().log(tag + ": " + msg);
    }

    public static void crashLogKey(String key, String value) {
        d(key, value);
        FirebaseCrashlytics.getInstance().setCustomKey(key, String.valueOf(value));
    }

    /**
     * Takes Object so that it serves as the error handler of raw Observables too.
     */
    public static void logThrowable(Object throwable) {
        if (throwable instanceof Throwable) {
            android.util.Log.e("Throwable", String.valueOf(throwable), (Throwable) throwable);
            FirebaseCrashlytics.getInstance().recordException((Throwable) throwable);
        }
    }

    public static void logThrowable(String tag, String msg, Throwable throwable) {
        crashLog(tag, msg);
        logThrowable(throwable);
    }
}
