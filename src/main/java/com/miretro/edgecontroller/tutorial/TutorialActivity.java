/*
 * Shows the tutorial layout and waits for the done button. A click clears the first-time flag in
 * shared preferences, starts ConnectivityCheckActivity and closes this screen. The click
 * subscription is made in onCreate and disposed in onDestroy.
 */
package com.miretro.edgecontroller.tutorial;

import android.content.Intent;
import android.os.Bundle;

import com.miretro.edgecontroller.R;
import com.miretro.edgecontroller.activity.EdgeAppCompatActivity;
import com.miretro.edgecontroller.connection.ConnectivityCheckActivity;
import com.miretro.edgecontroller.utils.Tags;
import com.jakewharton.rxbinding3.view.RxView;

import io.reactivex.disposables.Disposable;

/**
 * The first-run screen. Finishing it records that it ran (the splash then skips it) and goes on
 * to the Wi-Fi check.
 */
public class TutorialActivity extends EdgeAppCompatActivity {

    private Disposable doneClicks;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);

        // The Disposable is kept so that onDestroy can dispose it; otherwise the click
        // subscription would outlive the activity and keep its lambda.
        doneClicks = RxView.clicks(findViewById(R.id.tutorial_done_button)).subscribe(click -> finishTutorial());
    }

    @Override
    protected void onDestroy() {
        doneClicks.dispose();
        super.onDestroy();
    }

    private void finishTutorial() {
        // The preferences file is named after the package. apply changes the in-memory value at
        // once and writes to disk in the background.
        getSharedPreferences(getPackageName(), MODE_PRIVATE).edit().putBoolean(Tags.SP_OPEN_FIRST_TIME, false).apply();
        startActivity(new Intent(this, ConnectivityCheckActivity.class));
        // finish takes the tutorial off the back stack, so Back from the connectivity check does
        // not return here.
        finish();
    }
}
