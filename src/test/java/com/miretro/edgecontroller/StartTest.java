package com.miretro.edgecontroller;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.miretro.edgecontroller.activity.SplashScreenActivity;
import com.miretro.edgecontroller.connection.ConnectivityCheckActivity;
import com.miretro.edgecontroller.tutorial.TutorialActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstLaunchShowsTheTutorialAndALaterOneTheWifiCheck() {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(TutorialActivity.class.getName(), next.getComponent().getClassName());

        ActivityController<TutorialActivity> tutorial = Robolectric.buildActivity(TutorialActivity.class, next).setup();
        tutorial.get().findViewById(R.id.tutorial_done_button).performClick();
        assertEquals(ConnectivityCheckActivity.class.getName(),
                shadowOf(tutorial.get()).getNextStartedActivity().getComponent().getClassName());

        SplashScreenActivity again = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        assertEquals(ConnectivityCheckActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }
}
