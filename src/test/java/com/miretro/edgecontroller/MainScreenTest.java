/*
 * Drives the app's main screen through the Phone helper against the unit that UnitRule serves, and
 * checks each user action both on screen and in the unit's JSON state, which unit(path) reads
 * back. Before each test, MainScreen.open brings the app to the main screen with the unit powered
 * on, so every test starts from the home tab. Tests tap or touch views by id name and then call
 * runUntil with a condition, because the unit's replies arrive asynchronously and an assertion
 * made straight after a tap would race them. JUnit makes a new instance for each test, so the rule
 * and phone fields are fresh every time.
 */
package com.miretro.edgecontroller;

import static com.miretro.edgecontroller.MainScreen.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.miretro.edgecontroller.about.AboutActivity;
import com.miretro.edgecontroller.activity.UpgradeUnitActivity;
import com.miretro.edgecontroller.activity.WebviewActivity;
import com.miretro.edgecontroller.main.MainActivity;
import com.miretro.edgecontroller.selectunit.SelectUnitActivity;
import com.miretro.edgecontroller.settings.SettingsActivity;
import com.miretro.edgecontroller.host.Phone;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/**
 * The main screen's jobs (J6 to J17, J23) against the unit stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * The rule's unit field holds the state that unit() reads; its options and restart() change
     * the unit during a test, as the banner test does.
     */
    @Rule
    public final UnitRule unitRule = new UnitRule();

    private Phone phone;

    @Before
    public void openMainScreen() {
        // Returns only once the main screen shows the source name and the power state subject
        // reads ON, so tests can use the home controls at once.
        phone = MainScreen.open();
    }

    private static String title() {
        // Looks the toolbar up again on every call, so the title follows a tab switch.
        return ((Toolbar) Phone.find("main_app_bar")).getTitle().toString();
    }

    private JsonObject unit(String path) {
        // Reads the unit's current state at a path such as /zone/state, so conditions check what
        // the app sent and not only what the screen shows.
        return unitRule.unit.data(path);
    }

    @Test
    public void theTabsSwapTheScreenAndTheTitle() {
        // Each tab tap waits for content that only that tab shows, so the title assertions that
        // follow see the new tab and not the old one.
        tap(phone, "bottom_navigation_menu_item_presets");
        phone.runUntil("the presets", () -> Phone.has("item_preset_name", "Jazz Radio"));
        assertEquals("Presets", title());
        tap(phone, "bottom_navigation_menu_item_music_library");
        phone.runUntil("the media tab", () -> MainScreen.shown("streammagic_faq_textView"));
        tap(phone, "bottom_navigation_menu_item_more");
        phone.runUntil("the more tab", () -> Phone.has("connected_to_device_name", "Living Room"));
        tap(phone, "bottom_navigation_menu_item_home");
        phone.runUntil("home", () -> MainScreen.shown("sourceInputs"));
        assertEquals("Home", title());
    }

    @Test
    public void theTransportControlsReachTheUnit() {
        // Waits for the controls to be enabled before any tap, so the first tap lands on a ready
        // control.
        phone.runUntil("the controls enabled", () -> Phone.find("media_skip_next").isEnabled());
        tap(phone, "media_play");
        // The unit starts out playing, so tapping play is expected to turn its state to pause.
        phone.runUntil("pause", () -> unit("/zone/play_state").get("state").getAsString().equals("pause"));
        tap(phone, "media_skip_next");
        phone.runUntil("the next track", () -> Phone.has("playback_status_metadata_title", "So What"));
        tap(phone, "media_shuffle");
        tap(phone, "media_repeat");
        // Both modes sit in one condition after two taps, so the order in which the unit applies
        // them does not matter; each tap is expected to set its mode to all.
        phone.runUntil("shuffle and repeat", () -> unit("/zone/play_state").get("mode_shuffle").getAsString().equals("all")
                && unit("/zone/play_state").get("mode_repeat").getAsString().equals("all"));
        phone.runUntil("shuffle shown", () -> Phone.find("media_shuffle").isSelected());
    }

    @Test
    public void aSourceTappedOnTheRingBecomesTheUnitsSource() {
        View ring = Phone.find("sourceInputs");
        // More than two children means the source views have been added to the ring; the ring is
        // touched only after that, so the touch hits a source.
        phone.runUntil("the sources on the ring", () -> ((ViewGroup) ring).getChildCount() > 2);
        // A touch on the ring right of its centre.
        int radius = ReflectionHelpers.getField(ring, "radius");
        // x is the centre fraction plus the radius over the width: for a ring 400 pixels wide with
        // a radius of 120, 0.5 + 120/400 = 0.8 of the width, at mid height.
        Phone.touch(ring, 0.5f + (float) radius / ring.getWidth(), 0.5f);
        // Any source but MEDIA_PLAYER passes, so the test does not depend on which source sits at
        // that point.
        phone.runUntil("another source", () -> !unit("/zone/state").get("source").getAsString().equals("MEDIA_PLAYER"));
        phone.runUntil("the source shown", () -> !Phone.has("sourceNameText", "Media Player"));
    }

    @Test
    public void theVolumeArcAndMuteSetTheUnitsVolumeInPreAmpMode() {
        tap(phone, "home_center_fragment_swap_button");
        // The swap button trades the ring for the volume arc; the width check makes sure the arc
        // has been laid out, because the touch below gives its point as fractions of the view's
        // size.
        phone.runUntil("the volume arc", () -> MainScreen.shown("volume_control_seekarc") && Phone.find("volume_control_seekarc").getWidth() > 0);
        // A touch up and to the left of the centre: a third along the arc (from 30%).
        Phone.touch(Phone.find("volume_control_seekarc"), 0.5f - 0.2f, 0.5f - 0.2f);
        // Only a rise above the starting 30 percent is required, not an exact value.
        phone.runUntil("the new volume", () -> unit("/zone/state").get("volume_percent").getAsInt() > 30);
        tap(phone, "volume_control_mute_button");
        phone.runUntil("mute", () -> unit("/zone/state").get("mute").getAsBoolean());
    }

    @Test
    public void theStatusStripShowsWhatPlaysAndItsArtPowersOnOrOpensNowPlaying() {
        assertTrue(Phone.has("playback_status_metadata_title", "Blue in Green"));
        assertTrue(Phone.has("playback_status_metadata_artist", "Miles Davis"));
        // Standby is chosen by clicking the options menu item through Robolectric's shadow of the
        // top activity.
        shadowOf(phone.top()).clickMenuItem(R.id.navigation_menu_item_standby);
        phone.runUntil("standby", () -> Phone.has("promptText", "The unit is in standby. Tap the art to turn it on."));
        // In standby the art powers the unit on; once the track shows again, a second tap on the
        // art opens now playing instead.
        tap(phone, "art");
        phone.runUntil("power on", () -> unit("/system/power").get("power").getAsString().equals("ON"));
        phone.runUntil("the track again", () -> Phone.has("playback_status_metadata_title", "Blue in Green"));
        tap(phone, "art");
        phone.runUntil("now playing", () -> Phone.has("now_playing_track_title_textview", "Blue in Green"));
    }

    @Test
    public void theMiniPlayerShowsWhatPlaysOnTheOtherTabs() {
        tap(phone, "bottom_navigation_menu_item_presets");
        phone.runUntil("the mini player", () -> Phone.has("mini_player_title", "Blue in Green") && Phone.has("mini_player_artist", "Miles Davis"));
        // The mini player's control pauses the unit even though the presets tab is shown.
        tap(phone, "mini_player_control");
        phone.runUntil("pause", () -> unit("/zone/play_state").get("state").getAsString().equals("pause"));
    }

    @Test
    public void nowPlayingShowsTheTrackAndSeeks() {
        tap(phone, "art");
        phone.runUntil("now playing", () -> Phone.has("now_playing_track_album_textview", "Kind of Blue"));
        // The codec check uses contains, so other text on that line does not fail it.
        phone.runUntil("the codec line", () -> ((TextView) Phone.find("now_playing_track_codec_textview")).getText().toString().contains("FLAC"));
        SeekBar seekBar = (SeekBar) Phone.find("now_playing_track_seekbar");
        // Touches the middle of the seek bar; the test passes once the unit's position goes past
        // 100, whatever exact value it reaches.
        Phone.touch(seekBar, 0.5f, 0.5f);
        phone.runUntil("the new position", () -> unit("/zone/play_state").get("position").getAsInt() > 100);
    }

    @Test
    public void theQueueListsPlaysAndDeletesItems() {
        tap(phone, "art");
        phone.runUntil("now playing", () -> Phone.has("now_playing_track_title_textview", "Blue in Green"));
        ((Toolbar) Phone.find("now_playing_toolbar")).getMenu().performIdentifierAction(R.id.now_playing_go_to_queue, 0);
        phone.runUntil("the queue", () -> Phone.has("queue_track_title_textview", "Naima") && Phone.has("queue_length_text", "4 items"));
        ((View) Phone.find("queue_track_title_textview:2").getParent().getParent()).performClick();
        phone.runUntil("the third track", () -> unit("/zone/play_state").get("queue_index").getAsInt() == 2);
        tap(phone, "queue_edit_mode_button");
        phone.runUntil("the delete buttons", () -> MainScreen.shown("queue_delete_button"));
        // Deleting through the fourth delete button should bring the unit's total down from the 4
        // items shown to 3.
        tap(phone, "queue_delete_button:3");
        phone.runUntil("one deleted", () -> unit("/queue/info").get("total").getAsInt() == 3);
    }

    @Test
    public void presetsAreRecalledSavedAndDeleted() {
        tap(phone, "bottom_navigation_menu_item_presets");
        phone.runUntil("the presets", () -> Phone.has("item_preset_name", "Jazz Radio"));
        tap(phone, "item_preset:0");
        // Recalling the first preset is expected to switch the unit to the IR source.
        phone.runUntil("the radio", () -> unit("/zone/state").get("source").getAsString().equals("IR"));
        // The list must show again with an empty slot before the long press.
        phone.runUntil("the list again", () -> Phone.has("item_preset_name", "Empty"));
        // Row indexes here start at 0 and preset ids at 1: a long press on row :3 saves to id 4,
        // and the delete at row :1 below empties id 2.
        Phone.find("item_preset:3").performLongClick();
        phone.runUntil("the saved preset", () -> presetName(4).equals("Jazz Radio"));
        tap(phone, "presets_edit_mode_button");
        phone.runUntil("the delete buttons", () -> MainScreen.shown("item_preset_delete"));
        tap(phone, "item_preset_delete:1");
        // Passes only while id 2 is still listed with an empty name; presetName returns null for
        // an id that is not listed.
        phone.runUntil("deleted", () -> presetName(2).isEmpty());
    }

    @Test
    public void theMediaTabOpensTheCompanionAppAndTheFaq() {
        tap(phone, "bottom_navigation_menu_item_music_library");
        phone.runUntil("the media tab", () -> MainScreen.shown("google_play_imageButton"));
        tap(phone, "google_play_imageButton");
        phone.runUntil("the store page", () -> !phone.outside.isEmpty());
        // outside holds the intents that left the app; the first one must name the companion app's
        // package.
        assertTrue(phone.outside.get(0).getDataString().contains("com.example.companion"));
        tap(phone, "streammagic_faq_textView");
        phone.runUntil("the FAQ page", () -> phone.top() instanceof WebviewActivity);
    }

    @Test
    public void theMoreTabLeadsToSettingsAboutSupportAndAnotherUnit() {
        tap(phone, "bottom_navigation_menu_item_more");
        phone.runUntil("the more tab", () -> Phone.has("connected_to_device_name", "Living Room"));
        tap(phone, "more_settings");
        phone.runUntil("settings", () -> phone.top() instanceof SettingsActivity);
        // Finishing the top activity acts as going back, and the wait for MainActivity makes sure
        // the more tab is there again before the next tap.
        phone.top().finish();
        phone.runUntil("back", () -> phone.top() instanceof MainActivity);
        tap(phone, "more_about");
        phone.runUntil("about", () -> phone.top() instanceof AboutActivity);
        phone.top().finish();
        phone.runUntil("back", () -> phone.top() instanceof MainActivity);
        tap(phone, "more_support");
        phone.runUntil("the support page", () -> !phone.outside.isEmpty());
        // The connected-to button leads away from the main screen to the unit list.
        tap(phone, "fragment_connected_to_button");
        phone.runUntil("the unit list", () -> phone.top() instanceof SelectUnitActivity);
    }

    @Test
    public void theVolumeKeysOpenTheVolumeDialogInPreAmpMode() {
        // A single volume-up key down, with no key up, should open the dialog and move the unit up
        // one step, from 30 to 31 percent.
        phone.top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        phone.runUntil("the volume dialog", () -> MainScreen.shown("volume_adjust_text"));
        phone.runUntil("a step up", () -> unit("/zone/state").get("volume_percent").getAsInt() == 31);
        phone.runUntil("the volume shown", () -> Phone.has("volume_adjust_text", "31%"));
    }

    @Test
    public void theBannersTellOfUpdatesAndTheCastDialogOfCast() throws Exception {
        // A service pack the app has not seen on this unit before.
        phone.runUntil("the software updated banner", () -> phone.snackbars.contains("Software updated: v014-a-103"));
        phone.runUntil("the cast dialog", () -> Phone.has("alertTitle", "Chromecast built-in"));
        // button2 is the dialog's negative button; dismissing the dialog should mark the cast
        // tutorial as seen on the unit.
        tap(phone, "button2");
        phone.runUntil("the tutorial seen", () -> unit("/system/sources/CAST").get("tutorials_seen").getAsBoolean());

        // The first banner must be gone before the restart, or the update banner could queue
        // behind it and be lost.
        MainScreen.waitForTheBannerToGo(phone, "Software updated: v014-a-103");
        // Set before restart, so the restarted unit reports an update.
        unitRule.options.updateAvailable = true;
        // The unit restarts: the app goes back to reconnect, and on to the main screen again.
        unitRule.restart();
        phone.runUntil("the update banner", () -> Phone.has("snackbar_text", "New software is available for your unit"));
        tap(phone, "snackbar_action");
        // Checks history rather than top, since the upgrade screen may already have given way to
        // the next one.
        phone.runUntil("the update", () -> phone.history.contains(UpgradeUnitActivity.class));
    }

    /**
     * Scans the unit's preset list for that id and returns its name, or null when no preset has
     * that id.
     */
    private String presetName(int id) {
        for (JsonElement preset : unit("/presets/list").getAsJsonArray("presets")) {
            if (preset.getAsJsonObject().get("id").getAsInt() == id) {
                return preset.getAsJsonObject().get("name").getAsString();
            }
        }
        return null;
    }
}
