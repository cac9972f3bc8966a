/*
 * Drives firmware update, the first setup of a unit and its Wi-Fi setup against the unit, which
 * the rule here also announces over mDNS. Each test sets the unit's options and restarts it before
 * opening the app, so the app meets an unconfigured unit, a unit with an update, or one in access
 * point mode. openSetup holds the shared path into setup that two tests use. Checks read the
 * unit's stored JSON and phone.history, since screens such as the upgrade screen may already have
 * closed by the time they are checked.
 */
package com.miretro.edgecontroller;

import static com.miretro.edgecontroller.MainScreen.tap;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.gson.JsonObject;
import com.miretro.edgecontroller.activity.UpgradeUnitActivity;
import com.miretro.edgecontroller.connection.ReconnectUnitActivity;
import com.miretro.edgecontroller.host.Phone;
import com.miretro.edgecontroller.main.MainActivity;
import com.miretro.edgecontroller.selectunit.SelectUnitActivity;
import com.miretro.edgecontroller.settings.SettingsActivity;
import com.miretro.edgecontroller.setup.WirelessSetupActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Firmware update, the first setup of a unit and its Wi-Fi setup (J29 to J31) against the unit
 * stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SetupTest {
    @Rule
    public final UnitRule unitRule = new UnitRule().withMdns();

    private JsonObject unit(String path) {
        return unitRule.unit.data(path);
    }

    @Test
    public void theUpdateRunsToItsEndAndTheScreensFollowIt() throws Exception {
        unitRule.options.updateAvailable = true;
        // Restarts after setting the option, so the unit the app meets offers the update.
        unitRule.restart();
        // Storing the unit's current service pack as seen keeps the software updated banner away,
        // leaving the update banner as the only one.
        EdgeApplication.prefs.setPreviousServicePack("v014-a-103");
        Phone phone = MainScreen.open();
        // That banner must be gone before settings open.
        MainScreen.waitForTheBannerToGo(phone, "New software is available for your unit");
        phone.open(SettingsActivity.class);
        phone.runUntil("the firmware row", () -> Phone.shows("item_settings_title", "New firmware available"));
        ((View) Phone.withText("item_settings_title", "New firmware available").getParent()).performClick();
        phone.runUntil("the upgrade screen", () -> phone.top() instanceof UpgradeUnitActivity);
        phone.runUntil("some progress", () -> Phone.has("progressState", "Installing"));
        // After the update the app falls back to the unit list, and the unit then reports
        // v014-a-104 as its first version.
        phone.runUntil("the unit list", () -> phone.top() instanceof SelectUnitActivity);
        assertEquals("v014-a-104", unit("/system/info").getAsJsonArray("versions").get(0).getAsJsonObject().get("version").getAsString());
        // On the main screen on top: the one left below the upgrade must not take the banner.
        MainScreen.runPickingTheUnit(phone, "the software updated banner on the main screen",
                () -> phone.top() instanceof MainActivity && Phone.has("snackbar_text", "Software updated: v014-a-104"));
    }

    /** A unit not set up, chosen in the unit list: its setup, past the welcome, at the basic settings. */
    private Phone openSetup() throws Exception {
        // With configured false the restarted unit is a new one, which leads the app to its
        // welcome screen.
        unitRule.options.configured = false;
        unitRule.restart();
        Phone.wifi(true);
        Phone phone = new Phone();
        phone.open(ReconnectUnitActivity.class);
        // The welcome may come through the unit list, which runPickingTheUnit handles by tapping
        // the unit there.
        MainScreen.runPickingTheUnit(phone, "the welcome", () -> Phone.has("setup_welcome_title_text", "New Edge NQ found"));
        tap(phone, "setup_welcome_ok_button");
        // A non-empty name field means the basic settings have been filled from the unit.
        phone.runUntil("the basic settings", () -> ((EditText) Phone.find("setup_unit_name_edittext")).getText().length() > 0);
        return phone;
    }

    @Test
    public void setupSendsTheChoicesToTheUnitAndEndsOnTheMainScreen() throws Exception {
        Phone phone = openSetup();
        ((EditText) Phone.find("setup_unit_name_edittext")).setText("Study");
        // Turned, the screen stays at the basic settings.
        phone.rotate();
        Spinner standby = (Spinner) Phone.find("setup_network_standby_spinner");
        standby.setSelection(1);
        // A short real-time pause and then run, so the spinner's selection reaches the app before
        // continue is tapped.
        Thread.sleep(100);
        phone.run();
        tap(phone, "setup_continue_button");
        phone.runUntil("the cast terms", () -> MainScreen.shown("buttonAccept"));
        tap(phone, "buttonAccept");
        phone.runUntil("the main screen", () -> phone.top() instanceof MainActivity);
        // The name typed before the rotation must have survived it and reached the unit.
        assertEquals("Study", unit("/system/info").get("name").getAsString());
        assertEquals("ECO_MODE", unit("/system/power").get("standby_mode").getAsString());
        // Accepting the cast terms is expected to leave cast setup enabled on the unit.
        assertEquals("enabled", unit("/system/sources/CAST").get("cast_setup_state").getAsString());
    }

    @Test
    public void anUpdateFoundAtTheEndOfSetupRuns() throws Exception {
        unitRule.options.updateAvailable = true;
        Phone phone = openSetup();
        tap(phone, "setup_continue_button");
        phone.runUntil("the cast terms", () -> MainScreen.shown("buttonDecline"));
        tap(phone, "buttonDecline");
        phone.runUntil("the decline dialog", () -> MainScreen.shown("button1"));
        // button1 confirms the decline, and setup then goes on to the pending update.
        tap(phone, "button1");
        phone.runUntil("the upgrade screen", () -> phone.history.contains(UpgradeUnitActivity.class));
        // Comparing lastIndexOf with indexOf makes sure the unit list came after the upgrade
        // screen and is not the one passed through before setup.
        phone.runUntil("the unit list after the update", () -> phone.history.lastIndexOf(SelectUnitActivity.class)
                > phone.history.indexOf(UpgradeUnitActivity.class));
        // Declining the terms is expected to leave cast setup disabled.
        assertEquals("disabled", unit("/system/sources/CAST").get("cast_setup_state").getAsString());
    }

    @Test
    public void wifiSetupSendsTheChosenNetworkAndFindsTheUnitAgain() throws Exception {
        // The system property points the app's setup address at loopback, where the unit listens.
        System.setProperty("edge.unitSetupAddress", "127.0.0.1");
        unitRule.options.accessPoint = true;
        unitRule.restart();
        Phone.wifi(true);
        Phone phone = new Phone();
        phone.open(ReconnectUnitActivity.class);
        phone.runUntil("the unit list", () -> phone.top() instanceof SelectUnitActivity);
        // Scanning a network with the unit's setup name should make the app offer the new unit in
        // a banner.
        Phone.scan("Setup:EdgeNQ");
        phone.runUntil("the new unit offered", () -> Phone.has("snackbar_text", "New unit found"));
        tap(phone, "snackbar_action");
        phone.runUntil("the networks", () -> phone.top() instanceof WirelessSetupActivity && MainScreen.shown("setup_wifi_connect_button")
                && !MainScreen.shown("progress"));
        ((Spinner) Phone.find("setup_wifi_list_spinner")).setSelection(0);
        ((EditText) Phone.find("setup_network_wifi_password_edittext")).setText("home-password");
        // Lets 400 ms of real time pass after the network choice and password are entered, before
        // connect is tapped.
        Thread.sleep(400);
        tap(phone, "setup_wifi_connect_button");
        // Index 0 is expected to be the home network; the unit's connection turning to wireless
        // shows the choice was sent.
        phone.runUntil("the network sent", () -> unit("/system/network").get("connection").getAsString().equals("wireless"));
        // A second later the unit has left its access point, and the phone goes back to its own
        // network (the app must have taken the unit's reply by then, as on a phone).
        long left = System.currentTimeMillis() + 1000;
        phone.runUntil("the unit leaving its access point", () -> System.currentTimeMillis() > left);
        // The phone rejoins the home network, where the app can find the unit again.
        Phone.join("HomeNetwork");
        // The reconnect screen must come after the Wi-Fi setup screen in history, showing the app
        // went on to find the unit.
        phone.runUntil("the unit found again", () -> phone.history.lastIndexOf(ReconnectUnitActivity.class) > phone.history.indexOf(WirelessSetupActivity.class)
                && phone.history.contains(WirelessSetupActivity.class));
        // Set only when the unit was found again by its serial.
        assertEquals("EDGE0001", EdgeApplication.prefs.getUpgradeBannerUnitID());
        // The unit's address stored as loopback shows the app saved the unit it found again.
        assertEquals("127.0.0.1", EdgeApplication.prefs.getIpAddress());
    }
}
