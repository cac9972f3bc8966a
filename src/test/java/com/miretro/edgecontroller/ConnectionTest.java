/*
 * Robolectric tests that open ReconnectUnitActivity against UnitRule, created with mDNS on. Phone
 * opens screens, runs until a named condition holds and finds views. The tests cover a stored unit
 * reconnecting to MainActivity, discovery and selection when nothing is stored, an unconfigured
 * unit leading to UnitSetupActivity, and standby chosen from the menu sending the app back to
 * reconnect.
 */
package com.miretro.edgecontroller;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.miretro.edgecontroller.connection.ReconnectUnitActivity;
import com.miretro.edgecontroller.host.Phone;
import com.miretro.edgecontroller.main.MainActivity;
import com.miretro.edgecontroller.model.PowerState;
import com.miretro.edgecontroller.selectunit.SelectUnitActivity;
import com.miretro.edgecontroller.setup.UnitSetupActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Reconnect, discover and connect, and staying connected (J2 to J5), against the unit stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectionTest {
    @Rule
    public final UnitRule unitRule = new UnitRule().withMdns();

    private final Phone phone = new Phone();

    @Before
    public void wifiOn() {
        // Runs before every test, so each one starts after Phone.wifi(true).
        Phone.wifi(true);
    }

    @Test
    public void aStoredUnitThatAnswersIsReconnectedToTheMainScreen() {
        MainScreen.storeLastUnit();
        phone.open(ReconnectUnitActivity.class);
        phone.runUntil("the main screen", () -> phone.top() instanceof MainActivity);
    }

    @Test
    public void withNothingStoredTheUnitIsDiscoveredListedAndConnected() {
        phone.open(ReconnectUnitActivity.class);
        phone.runUntil("the unit in the list", () -> phone.top() instanceof SelectUnitActivity && Phone.has("name", "Living Room"));
        Phone.find("unit_layout").performClick();
        phone.runUntil("the main screen", () -> phone.top() instanceof MainActivity);
        // Checks that connecting through the list stored the unit's address in prefs as 127.0.0.1.
        assertEquals("127.0.0.1", EdgeApplication.prefs.getIpAddress());
    }

    @Test
    public void aUnitNotSetUpLeadsToItsSetup() throws Exception {
        // The options are changed before restart, so the restarted unit answers as not configured
        // from the start.
        unitRule.options.configured = false;
        unitRule.restart();
        MainScreen.storeLastUnit();
        phone.open(ReconnectUnitActivity.class);
        phone.runUntil("unit setup", () -> phone.top() instanceof UnitSetupActivity);
    }

    @Test
    public void theUnitGoingToStandbySendsTheAppBackToReconnect() throws Exception {
        unitRule.options.standbyMode = "ECO_MODE";
        unitRule.restart();
        MainScreen.storeLastUnit();
        phone.open(ReconnectUnitActivity.class);
        phone.runUntil("the main screen", () -> phone.top() instanceof MainActivity);
        // Waits for power state ON before the standby click, so the OFF checked later comes from
        // that click.
        phone.runUntil("the power state", () -> ((MainActivity) phone.top()).getPowerStateBehaviorSubject().getValue() == PowerState.ON);

        shadowOf(phone.top()).clickMenuItem(R.id.navigation_menu_item_standby);
        phone.run();
        // button1 is the id Android gives a dialog's positive button.
        Phone.find("button1").performClick();
        // Needs a ReconnectUnitActivity at an index above 0 in the history, so the one opened
        // first does not count if it is the first entry.
        phone.runUntil("the reconnect screen", () -> phone.history.lastIndexOf(ReconnectUnitActivity.class) > 0);
        // Reads the unit's own /system/power data, checking that the app sent power OFF.
        assertEquals("OFF", unitRule.unit.data("/system/power").get("power").getAsString());
    }
}
