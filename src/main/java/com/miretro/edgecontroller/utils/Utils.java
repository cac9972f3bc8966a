package com.miretro.edgecontroller.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.Uri;

import com.miretro.edgecontroller.activity.EdgeActivityHelper;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.stream.JsonReader;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;

@SuppressWarnings("WeakerAccess")
public class Utils {

    /**
     * Turns a number of seconds into a readable format
     */
    public static String secondsToMinuteSecondsFormat(int seconds) {
        // For example, 125 gives "2:05" and 3725 gives "1:02:05"; hours appear only from 3600 up.
        if (seconds == 0) {
            return "0:00";
        }
        StringBuilder sb = new StringBuilder();
        int minutes = seconds / 60;
        // Once there are hours, minutes are padded to two digits.
        if (minutes > 59) {
            sb.append(minutes / 60).append(":");
            int remainder = minutes % 60;
            sb.append(remainder > 9 ? remainder : "0" + remainder);
        } else {
            sb.append(minutes);
        }
        sb.append(":");
        int secs = seconds % 60;
        sb.append(secs > 9 ? secs : "0" + secs);
        return sb.toString();
    }

    /**
     * Expects three numeric fields such as "00:05:09", which gives "05:09", or "01:02:03", which
     * gives "1:02:03". Input shorter than 4 characters gives "0:00".
     */
    public static String trimZeros(String source) {
        if (source == null || source.isEmpty() || source.length() < 4) return "0:00";
        // Any non-word character separates fields. Fewer than three fields throws
        // ArrayIndexOutOfBoundsException, and a non-numeric field throws NumberFormatException.
        String[] parts = source.split("\\W");
        if (parts == null) return "0:00";
        Integer hrs = Integer.valueOf(parts[0]);
        Integer mins = Integer.valueOf(parts[1]);
        Integer secs = Integer.valueOf(parts[2]);
        StringBuilder sb = new StringBuilder();
        if (hrs > 0) {
            sb.append(hrs).append(":");
        }
        // Minutes stay two digits even without hours, unlike secondsToMinuteSecondsFormat.
        if (mins <= 9) sb.append("0");
        sb.append(mins).append(":");
        if (secs <= 9) sb.append("0");
        sb.append(secs);
        return sb.toString();
    }

    /**
     * Check to determine whether the activity is in the foreground
     *
     * @param ctx   A valid context (used to get to shared preferences)
     * @param clazz The class of the activity we are trying to determine
     * @return The active state for hte supplied class
     */
    public static boolean isActivityInForeground(Context ctx, Class<? extends EdgeActivityHelper> clazz) {
        // There is one preferences file per activity class, named by its simple name, so
        // same-named classes in different packages share the flag. It reads false until first set.
        SharedPreferences prefs = ctx.getSharedPreferences(clazz.getSimpleName(), Context.MODE_PRIVATE);
        return prefs.getBoolean("active", false);
    }

    /**
     * Allow the setting of the class active state from wherever by supplying a context
     *
     * @param ctx    A valid context (used to get to shared preferences)
     * @param clazz  The class of the activity we are setting the state for
     * @param active The new active state
     */
    public static void setActivityInForeground(Context ctx, Class<? extends EdgeActivityHelper> clazz, boolean active) {
        SharedPreferences.Editor prefs = ctx.getSharedPreferences(clazz.getSimpleName(), Context.MODE_PRIVATE).edit();
        prefs.putBoolean("active", active);
        // commit() writes synchronously before returning; its success result is ignored.
        prefs.commit();
    }


    /**
     * Utility method for converting json file to our defined Class type
     *
     * @param ctx      The context out of which the assets are retrieved
     * @param filename The name of the file we are converting
     * @param type     The object type that json object will be represented with
     * @param <T>      The object type returned
     * @return Will return <T> if all goes well else null
     */
    public static <T> T jsonAssetFileToObject(Context ctx, String filename, Type type) {
        // A field named someName is read from the JSON key some_name.
        Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
        AssetManager assets = ctx.getAssets();
        JsonReader reader;
        try {
            reader = new JsonReader(new InputStreamReader(assets.open(filename), StandardCharsets.UTF_8));
        } catch (FileNotFoundException e) {
            Log.logThrowable(e);
            return null;
        } catch (IOException e) {
            Log.logThrowable(e);
            return null;
        }
        // null comes back only when the asset cannot be opened; malformed JSON throws from Gson
        // instead. The asset is closed either way.
        try {
            return gson.fromJson(reader, type);
        } finally {
            try {
                reader.close();
            } catch (IOException e) {
                Log.logThrowable(e);
            }
        }
    }

    public static <T> T jsonAssetFileToObject(Context ctx, String filename, Class<T> t) {
        // The cast selects the Type overload rather than calling this method again.
        return jsonAssetFileToObject(ctx, filename, (Type) t);
    }

    /**
     * This method will return an Intent to launch the app defined by the deeplink URL and its application pair.
     *
     * @param pm       Package manager used in calls
     * @param deeplink The URL for the app
     * @param appID    The application ID associated with the deeplink URL
     * @return Intent an Intent to launch the app or null if they cannot be launched
     */
    public static Intent getLaunchAppIntent(PackageManager pm, String deeplink, String appID) {
        // The order of preference is deep link, then installed app, store app and store web page.
        Intent launchIntent = Utils.getDeeplinkIntent(deeplink);
        if (launchIntent.resolveActivity(pm) != null) {
            return launchIntent;
        }

        return Utils.getLaunchAppIntent(pm, appID);
    }

    /**
     * This method will return an Intent to launch the application defined by the application id supplied.
     *
     * @param pm    Package manager used in calls
     * @param appID The application ID or more technically the packagename of the application being launched
     * @return Intent an Intent to launch the app or null if they cannot be launched
     */
    public static Intent getLaunchAppIntent(PackageManager pm, String appID) {
        // This is null when the package is not installed or has no launch activity.
        Intent launchIntent = pm.getLaunchIntentForPackage(appID);
        if (launchIntent != null && launchIntent.resolveActivity(pm) != null) {
            return launchIntent;
        }

        launchIntent = Utils.getMarketIntent(appID);
        if (launchIntent.resolveActivity(pm) != null) {
            return launchIntent;
        }

        launchIntent = Utils.getMarketWebIntent(appID);
        if (launchIntent.resolveActivity(pm) != null) {
            return launchIntent;
        }

        // Reached only when nothing can open even the store web page.
        return null;
    }

    private static Intent getDeeplinkIntent(String deeplink) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(deeplink));
    }

    private static Intent getMarketIntent(String appId) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appId));
    }

    private static Intent getMarketWebIntent(String appId) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appId));
    }

    public static boolean isNull(Object o) {
        return o == null;
    }

    public static boolean notNull(Object o) {
        return o != null;
    }

    public static void hexdump(String TAG, String label, byte[] bytes) {
    }

}
