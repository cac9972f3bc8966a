package com.miretro.edgecontroller;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.miretro.edgecontroller.connection.ReconnectUnitActivity;
import com.miretro.edgecontroller.host.Phone;
import com.miretro.edgecontroller.main.MainActivity;
import com.miretro.edgecontroller.model.PowerState;

/**
 * Brings the app to its main screen on the unit stand-in, as a user does who used the unit before.
 */
public class MainScreen {
    public static Phone open() {
        Phone.wifi(true);
        EdgeApplication.prefs.setIpAddress("127.0.0.1");
        EdgeApplication.prefs.setUnitType("smoip");
        EdgeApplication.prefs.setPreviousUnitID("EDGE0001");
        Phone phone = new Phone();
        phone.open(ReconnectUnitActivity.class);
        phone.runUntil("the main screen", () -> phone.top() instanceof MainActivity && Phone.has("sourceNameText", "Media Player")
                && ((MainActivity) phone.top()).getPowerStateBehaviorSubject().getValue() == PowerState.ON);
        return phone;
    }

    /** Taps the view with that id name, then lets the app answer. */
    public static void tap(Phone phone, String id) {
        Phone.find(id).performClick();
        phone.run();
    }

    public static boolean shown(String id) {
        try {
            return Phone.find(id).getVisibility() == View.VISIBLE;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /** A finger down, moved and lifted at X, Y (fractions of the view's size). */
    public static void touch(View view, float fx, float fy) {
        long time = SystemClock.uptimeMillis();
        float x = view.getWidth() * fx, y = view.getHeight() * fy;
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_MOVE, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_UP, x, y, 0));
    }
}
