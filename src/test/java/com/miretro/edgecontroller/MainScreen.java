package com.miretro.edgecontroller;

import android.view.View;

import com.miretro.edgecontroller.connection.ReconnectUnitActivity;
import com.miretro.edgecontroller.host.Phone;
import com.miretro.edgecontroller.main.MainActivity;
import com.miretro.edgecontroller.model.PowerState;
import com.miretro.edgecontroller.selectunit.SelectUnitActivity;

import java.util.function.BooleanSupplier;

/**
 * Brings the app to its main screen on the unit stand-in, as a user does who used the unit before.
 */
public class MainScreen {
    public static Phone open() {
        Phone.wifi(true);
        storeLastUnit();
        Phone phone = new Phone();
        phone.open(ReconnectUnitActivity.class);
        runPickingTheUnit(phone, "the main screen", () -> phone.top() instanceof MainActivity && Phone.has("sourceNameText", "Media Player")
                && ((MainActivity) phone.top()).getPowerStateBehaviorSubject().getValue() == PowerState.ON);
        return phone;
    }

    /**
     * Runs the app until the condition holds. Where the app shows the unit list instead (on a busy
     * machine the unit may not answer within the app's second), the user picks the unit there.
     */
    public static void runPickingTheUnit(Phone phone, String what, BooleanSupplier condition) {
        phone.runUntil(what, () -> {
            if (phone.top() instanceof SelectUnitActivity && Phone.has("name", "Living Room")) {
                Phone.find("unit_layout").performClick();
            }
            return condition.getAsBoolean();
        });
    }

    /**
     * Runs the app until the banner with that text has been shown and has gone, as a user lets it
     * go before going on. The library holds a snackbar queued behind another one only weakly, so
     * a garbage collection in that time loses it.
     */
    public static void waitForTheBannerToGo(Phone phone, String text) {
        phone.runUntil("the banner \"" + text + "\" to go", () -> phone.snackbars.contains(text) && !shown("snackbar_text"));
    }

    /** Stores the stand-in as the unit used last. */
    public static void storeLastUnit() {
        EdgeApplication.prefs.setIpAddress("127.0.0.1");
        EdgeApplication.prefs.setUnitType("smoip");
        EdgeApplication.prefs.setPreviousUnitID("EDGE0001");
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
}
