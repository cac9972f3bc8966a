package com.miretro.edgecontroller.analytics;

import android.content.Context;
import android.os.Bundle;

import com.miretro.edgecontroller.analytics.model.AnalyticsEventType;
import com.miretro.edgecontroller.analytics.model.KeyVal;
import com.miretro.edgecontroller.utils.Log;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * Only getInstance() creates the single instance, lazily on its first call.
 */
@SuppressWarnings("unused")
public class AnalyticsHelper  {

    public static final String TAG = "ANH";

    private static AnalyticsHelper mAnalyticsHelper;

    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * KeyVals tracked per event type until they are logged or cleared.
     */
    private HashMap<AnalyticsEventType, List<KeyVal>> mEventMap;

    private AnalyticsHelper() {
    }

    public static AnalyticsHelper getInstance() {
        if (mAnalyticsHelper == null) {
            synchronized (AnalyticsHelper.class) {
                if (mAnalyticsHelper == null) {
                    mAnalyticsHelper = new AnalyticsHelper();
                }
            }
        }

        return mAnalyticsHelper;
    }

    /**
     * Repeated calls keep the first FirebaseAnalytics instance and the existing tracked map, so
     * calling this again does not drop KeyVals that were already tracked.
     */
    public void initialize(Context context) {
        if (mFirebaseAnalytics == null) {
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        }

        if (mEventMap == null) {
            mEventMap = new HashMap<>();
        }
    }

    /**
     * Passed args take priority over tracked KeyVals; with args present the tracked list is
     * ignored but still cleared when clear is true. Keys and values are cast to String, so a
     * KeyVal of any other type throws ClassCastException.
     */
    public void logEvent(AnalyticsEventType eventType, boolean clear, KeyVal... args) {
        Log.d(TAG, "logEvent() called with: eventType = [" + eventType + "], args = [" + Arrays.toString(args) + "]");

        if (mFirebaseAnalytics == null) {
            Log.e(TAG, "logEvent: AnalyticsHelper class not initialized. Call initialize() first.");
            return;
        }

        Bundle b = new Bundle();

        /*
         * Using args trumps using KeyVal list
         */
        if (args != null && args.length > 0) {

            for (KeyVal obj : args) {
                b.putString((String) obj.getKey(), (String) obj.getVal());
            }

        } else {

            // An event type with nothing tracked is still logged, with an empty Bundle.
            if (mEventMap.containsKey(eventType)) {
                for (KeyVal obj : mEventMap.get(eventType)) {
                    b.putString((String) obj.getKey(), (String) obj.getVal());
                }
            }
        }

        // The Firebase event name is the enum constant's name, e.g. "TIDAL_BROWSE".
        mFirebaseAnalytics.logEvent(String.valueOf(eventType), b);

        if (clear)
            clearEventMap(eventType);
    }

    public void logBasic(AnalyticsEventType eventType, String key, String val) {
        logEvent(eventType, true, new KeyVal<>(key, val));
    }

    /**
     * Add one or more KeyVals to the stored map. Can be later sent to the Analytics platform when
     * calling logEvent.
     *
     * @param eventType - one of defined AnalyticsEventType codes
     * @param unique - only stores unique KeyVal items when true.
     * @param args - one or more KeyVals to store
     */
    public void trackEvent(AnalyticsEventType eventType, boolean unique, KeyVal... args) {

        // The map is created in initialize() alongside Firebase, so it is non-null past this
        // check.
        if (mFirebaseAnalytics == null) {
            Log.e(TAG, "logEvent: AnalyticsHelper class not initialized. Call initialize() first.");
            return;
        }

        ArrayList<KeyVal> kvArray;

        if (mEventMap.get(eventType) != null) {
            // The cast holds because every list this class puts into the map is an ArrayList.
            kvArray = (ArrayList<KeyVal>) mEventMap.get(eventType);
            // The stored list is extended in place, so lists returned earlier by getEventMap see
            // the new items.
            kvArray.addAll(Arrays.asList(args));
        } else {
            kvArray = new ArrayList<>(Arrays.asList(args));
        }

        // Duplicates are removed by KeyVal.equals/hashCode, keeping first-insertion order:
        // [(a,1),(b,2),(a,1)] becomes [(a,1),(b,2)].
        if (unique) {
            LinkedHashSet<KeyVal> hashSet = new LinkedHashSet<>(kvArray);
            mEventMap.put(eventType, new ArrayList<>(hashSet));
        } else {
            mEventMap.put(eventType, kvArray);
        }

        Log.d(TAG, "trackEvent: " + mEventMap.get(eventType));
    }

    /**
     * Get an ArrayList of KeyVal objects.
     *
     * @param eventType AnalyticsEventType
     * @return ArrayList
     */
    public ArrayList<KeyVal> getEventMap(AnalyticsEventType eventType) {
        // Returns the live stored list, or null if nothing is tracked; changes to it alter what
        // logEvent sends.
        return (ArrayList<KeyVal>) mEventMap.get(eventType);
    }

    /**
     * Clear a particular eventType key from the HashMap. Normally called after logEvent().
     *
     * @param eventType - an AnalyticsEventType enum
     */
    public void clearEventMap(AnalyticsEventType eventType) {
        Log.d(TAG, "clearEventMap() called with: eventType = [" + eventType + "]");
        if (mEventMap.containsKey(eventType)) {
            mEventMap.remove(eventType);
        }
    }
}
