/*
 * Drives the settings screen and the screens it opens against the unit, and checks each change in
 * the unit's JSON state. Before each test the main screen is opened, its cast dialog is dismissed,
 * and SettingsActivity is opened; the test then waits until the unit's name row is filled, so rows
 * hold the unit's values before any tap. Rows are found by their visible title through
 * Phone.withText and are clicked through their parent view, because the title is only a child of
 * the row. Helpers read sources by id and rotate screens to count their fragments.
 */
package com.miretro.edgecontroller;

import static com.miretro.edgecontroller.MainScreen.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.miretro.edgecontroller.about.AboutActivity;
import com.miretro.edgecontroller.activity.WebviewActivity;
import com.miretro.edgecontroller.castsettings.CastSettingsActivity;
import com.miretro.edgecontroller.host.Phone;
import com.miretro.edgecontroller.settings.SettingsActivity;
import com.miretro.edgecontroller.setup.SetupNetworkActivity;
import com.miretro.edgecontroller.sources.SourcesActivity;
import com.miretro.edgecontroller.volume.trim.VolumeTrimActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The settings and the screens they lead to (J18 to J22, J24 to J28, J32, J33) against the unit
 * stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @Rule
    public final UnitRule unitRule = new UnitRule();

    private Phone phone;

    @Before
    public void openSettings() {
        phone = MainScreen.open();
        phone.runUntil("the cast dialog", () -> Phone.has("alertTitle", "Chromecast built-in"));
        // Dismisses the cast dialog that the main screen raises, before settings are opened over
        // it.
        tap(phone, "button2");
        phone.open(SettingsActivity.class);
        // A row showing the unit's name means the settings have loaded from the unit.
        phone.runUntil("the settings", () -> Phone.has("item_settings_current_value", "Living Room"));
    }

    private JsonObject unit(String path) {
        return unitRule.unit.data(path);
    }

    /** Taps the settings row with that title. */
    private void row(String title) {
        ((View) Phone.withText("item_settings_title", title).getParent()).performClick();
        // run lets the app handle the click before the caller starts waiting on its result.
        phone.run();
    }

    @Test
    public void theSettingsShowAndChangeTheUnit() {
        View apd = (View) Phone.withText("item_settings_title", "Auto power down").getParent();
        // The switch is looked up inside the row with that title, since several rows use the same
        // switch id.
        apd.findViewById(R.id.item_settings_switch).performClick();
        // Turning the switch off should store 0 as the unit's auto power down.
        phone.runUntil("auto power down off", () -> unit("/system/power").get("auto_power_down").getAsInt() == 0);
        ((Spinner) Phone.find("item_settings_spinner")).setSelection(1);
        // Index 1 of the standby spinner is expected to set ECO_MODE on the unit.
        phone.runUntil("eco standby", () -> unit("/system/power").get("standby_mode").getAsString().equals("ECO_MODE"));
        View preAmp = (View) Phone.withText("item_settings_title", "Pre-amp mode").getParent();
        preAmp.findViewById(R.id.item_settings_switch).performClick();
        // Turning pre-amp mode off first shows a warning; only its positive button, button1, is
        // expected to send the change.
        phone.runUntil("the warning", () -> MainScreen.shown("button1"));
        tap(phone, "button1");
        phone.runUntil("pre-amp off", () -> !unit("/zone/state").get("pre_amp_mode").getAsBoolean());
        // The information rows must include the unit's version string.
        phone.runUntil("the information rows", () -> Phone.shows("settings_info_value", "v014-a-103"));
    }

    @Test
    public void theUnitIsRenamed() {
        row("Unit name");
        // Waits until the dialog has filled in the current name before replacing it, so that fill
        // cannot overwrite the new text.
        phone.runUntil("the name dialog", () -> ((EditText) Phone.find("unit_name_dialog_text")).getText().toString().equals("Living Room"));
        ((EditText) Phone.find("unit_name_dialog_text")).setText("Kitchen");
        tap(phone, "button1");
        phone.runUntil("the new name", () -> unit("/system/info").get("name").getAsString().equals("Kitchen"));
    }

    @Test
    public void theDisplayBrightnessIsChosen() {
        row("Display brightness");
        phone.runUntil("the choices", () -> MainScreen.shown("select_dialog_listview"));
        ListView list = (ListView) Phone.find("select_dialog_listview");
        // Position and id 1 pick the second choice, which the unit should store as dim.
        list.performItemClick(list.getChildAt(1), 1, 1);
        phone.runUntil("dim", () -> unit("/system/display").get("brightness").getAsString().equals("dim"));
    }

    @Test
    public void theTimezoneIsChosenFromTheUnitsList() {
        row("Timezone");
        // Waits for the filter and for the list to be filled from the unit before a row is picked.
        phone.runUntil("the timezones", () -> MainScreen.shown("timezone_filter") && ((ListView) Phone.find("timezone_list")).getCount() > 3);
        ListView list = (ListView) Phone.find("timezone_list");
        // Position 4, the fifth entry, is expected to be UTC+01:00 in the unit's list.
        list.performItemClick(list.getChildAt(4), 4, 4);
        phone.runUntil("the new timezone", () -> unit("/system/info").get("timezone").getAsString().equals("UTC+01:00"));
    }

    @Test
    public void theVolumeLimitIsSet() {
        row("Volume limit");
        // The dialog opens at 100%, so 60 is a change that must reach the unit once button1 is
        // tapped.
        phone.runUntil("the limit dialog", () -> Phone.has("volume_limit_percent_text", "100%"));
        SeekBar slider = (SeekBar) Phone.find("volume_limit_slider");
        slider.setProgress(60);
        tap(phone, "button1");
        phone.runUntil("the new limit", () -> unit("/zone/audio").get("volume_limit_percent").getAsInt() == 60);
    }

    @Test
    public void sourcesAreRenamedAndHidden() {
        row("Sources");
        phone.runUntil("the sources", () -> phone.top() instanceof SourcesActivity && Phone.has("source_name", "Spotify"));
        View spotify = (View) Phone.withText("source_name", "Spotify").getParent();
        // Unchecking ui_selectable hides the source, which the unit stores as false.
        spotify.findViewById(R.id.ui_selectable).performClick();
        phone.runUntil("Spotify hidden", () -> !source("SPOTIFY").get("ui_selectable").getAsBoolean());
        EditText name = (EditText) Phone.withText("source_name", "Analogue 1");
        name.setText("Turntable");
        // The done action is what submits the new name; the test waits on the unit only after
        // firing it.
        name.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        phone.runUntil("the new name", () -> source("ANALOGUE1").get("name").getAsString().equals("Turntable"));
    }

    @Test
    public void volumeTrimIsAdjustedAndReset() {
        row("Volume trim");
        phone.runUntil("the trims", () -> phone.top() instanceof VolumeTrimActivity && Phone.shows("source_name", "Analogue 1"));
        // The grandparent of the name view is the whole row, which holds that source's trim bar.
        View row = (View) Phone.withText("source_name", "Analogue 1").getParent().getParent();
        SeekBar trim = row.findViewById(R.id.trim_val);
        // A touch at 90% of the bar's width moves the trim off 0; the test needs only a non-zero
        // value.
        Phone.touch(trim, 0.9f, 0.5f);
        phone.runUntil("a trim", () -> source("ANALOGUE1").getAsJsonObject("trim").get("current").getAsInt() != 0);
        // Reset must bring the trim back to 0 on the unit.
        tap(phone, "volume_trim_reset_button");
        phone.runUntil("all reset", () -> source("ANALOGUE1").getAsJsonObject("trim").get("current").getAsInt() == 0);
    }

    @Test
    public void castSettingsShareDataAndOpenLinks() {
        row("Chromecast built-in");
        phone.runUntil("cast settings", () -> phone.top() instanceof CastSettingsActivity && Phone.has("item_cast_title", "Share usage data"));
        ((View) Phone.withText("item_cast_title", "Share usage data").getParent()).findViewById(R.id.item_cast_switch).performClick();
        // The usage data switch should set share_usage_data on the unit.
        phone.runUntil("share usage data", () -> unit("/system/sources/CAST").get("share_usage_data").getAsBoolean());
        ((View) Phone.withText("item_cast_title", "Create a multi-room group").getParent()).performClick();
        // The multi-room row leaves the app, so it shows in outside rather than as the top
        // activity.
        phone.runUntil("the app launcher", () -> !phone.outside.isEmpty());
        ((View) Phone.withText("item_cast_title", "Learn about privacy").getParent()).performClick();
        phone.runUntil("a web page", () -> phone.top() instanceof WebviewActivity);
    }

    @Test
    public void theUnitsNetworkIsChanged() {
        row("Network setup");
        // The spinner is set only once the progress view has gone, so that the network list has
        // loaded.
        phone.runUntil("the networks", () -> phone.top() instanceof SetupNetworkActivity && !MainScreen.shown("progress"));
        ((Spinner) Phone.find("setup_wifi_list_spinner")).setSelection(2);
        ((EditText) Phone.find("setup_network_wifi_password_edittext")).setText("secret-password");
        tap(phone, "setup_wifi_connect_button");
        // Index 2 is expected to be the network whose SSID is Upstairs.
        phone.runUntil("the new network", () -> unit("/system/network/wireless").getAsJsonObject("current").get("ssid").getAsString().equals("Upstairs"));
    }

    @Test
    public void registerProductOpensItsPageAndTheWebViewCloses() {
        row("Register product");
        phone.runUntil("the page", () -> phone.top() instanceof WebviewActivity);
        // The page address arrives in the bkURL extra; the test recognises the register page by a
        // substring.
        assertTrue(((WebviewActivity) phone.top()).getIntent().getStringExtra("bkURL").contains("register"));
        tap(phone, "buttonClose");
        phone.runUntil("settings again", () -> phone.top() instanceof SettingsActivity);
    }

    @Test
    public void sevenTapsOnTheVersionTurnDebugModeOn() {
        phone.open(AboutActivity.class);
        phone.runUntil("about", () -> Phone.has("about_value", "1.5.4"));
        // Eight clicks, one more than the seven in the test's name, with run() after each so every
        // click is handled before the next one.
        for (int i = 0; i < 8; i++) {
            ((View) Phone.withText("about_value", "1.5.4").getParent()).performClick();
            phone.run();
        }
        phone.runUntil("debug mode", () -> EdgeApplication.prefs.getDebugMode());
        phone.runUntil("the debug switch", () -> MainScreen.shown("debug_mode_switch"));
        // The same switch turns debug mode off again, which the stored preference shows.
        tap(phone, "debug_mode_switch");
        phone.runUntil("debug mode off", () -> !EdgeApplication.prefs.getDebugMode());
    }

    @Test
    public void turnedScreensKeepOneFragment() {
        // Each of four screens is rotated once; after that, exactly one fragment must sit in its
        // container, as an activity that added its fragment again on recreation would leave two.
        turnAndCountFragments(SourcesActivity.class, R.id.content_fragment);
        turnAndCountFragments(VolumeTrimActivity.class, R.id.content_fragment);
        turnAndCountFragments(CastSettingsActivity.class, R.id.cast_settings_content_fragment);
        turnAndCountFragments(AboutActivity.class, R.id.about_debug_mode_fragment);
    }

    /**
     * Opens the screen, waits for it to be on top, rotates it, counts the fragments whose id is
     * the container, then finishes it so the next screen opens from settings.
     */
    private void turnAndCountFragments(Class<? extends FragmentActivity> type, int container) {
        phone.open(type);
        phone.runUntil(type.getSimpleName(), () -> type.isInstance(phone.top()));
        phone.rotate();
        long fragments = ((FragmentActivity) phone.top()).getSupportFragmentManager().getFragments().stream()
                .filter(fragment -> fragment.getId() == container).count();
        assertEquals(type.getSimpleName(), 1, fragments);
        phone.top().finish();
        phone.run();
    }

    /**
     * Finds a source by id in the unit's list and throws AssertionError when none matches, so
     * callers can chain get without a null check.
     */
    private JsonObject source(String id) {
        for (JsonElement source : unit("/system/sources").getAsJsonArray("sources")) {
            if (source.getAsJsonObject().get("id").getAsString().equals(id)) {
                return source.getAsJsonObject();
            }
        }
        throw new AssertionError("no source " + id);
    }
}
