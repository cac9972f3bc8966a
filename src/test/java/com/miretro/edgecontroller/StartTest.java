/*
 * Checks under Robolectric which screen the app opens next. The splash screen goes to the tutorial
 * on first launch and to the Wi-Fi check after that. The Wi-Fi check holds on its prompt while
 * Phone reports mobile data, then finishes and opens the reconnect screen once Wi-Fi is reported
 * connected. Each activity is built by the test, and the next one is read from the shadow's
 * started intents, since nothing starts it by itself.
 */
package com.miretro.edgecontroller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.miretro.edgecontroller.activity.SplashScreenActivity;
import com.miretro.edgecontroller.connection.ConnectivityCheckActivity;
import com.miretro.edgecontroller.connection.ReconnectUnitActivity;
import com.miretro.edgecontroller.host.Phone;
import com.miretro.edgecontroller.tutorial.TutorialActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @After
    public void allowLeakCanaryInstall() throws ReflectiveOperationException {
        UnitRule.allowLeakCanaryInstall();
    }

    @Test
    public void firstLaunchShowsTheTutorialAndALaterOneTheWifiCheck() {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(TutorialActivity.class.getName(), next.getComponent().getClassName());

        ActivityController<TutorialActivity> tutorial = Robolectric.buildActivity(TutorialActivity.class, next).setup();
        tutorial.get().findViewById(R.id.tutorial_done_button).performClick();
        assertEquals(ConnectivityCheckActivity.class.getName(),
                shadowOf(tutorial.get()).getNextStartedActivity().getComponent().getClassName());

        // This second splash runs in the same application as the finished tutorial, so any state
        // that tutorial left decides its target.
        SplashScreenActivity again = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        assertEquals(ConnectivityCheckActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theWifiCheckPromptsWhileWifiIsOffAndGoesOnWhenItConnects() {
        // Set before the activity is built, so its first reading of the active network is mobile
        // data, not Wi-Fi.
        Phone.wifi(false);
        ActivityController<ConnectivityCheckActivity> check = Robolectric.buildActivity(ConnectivityCheckActivity.class).setup();
        // waitFor keeps idling the main looper, because the prompt is shown only after queued work
        // runs.
        UnitRule.waitFor("the prompt", () -> check.get().findViewById(R.id.connectivity_check_prompt_text).getVisibility() == View.VISIBLE);
        // Null here proves nothing was started while Wi-Fi is off.
        assertNull(shadowOf(check.get()).getNextStartedActivity());

        // This calls onAvailable on every registered network callback, including the one the check
        // activity registered.
        Phone.wifi(true);
        // Finishing is awaited first, because the activity reacts to the callback through the
        // looper and not at once.
        UnitRule.waitFor("the reconnect screen", () -> check.get().isFinishing());
        assertEquals(ReconnectUnitActivity.class.getName(),
                shadowOf(check.get()).getNextStartedActivity().getComponent().getClassName());
    }
}
