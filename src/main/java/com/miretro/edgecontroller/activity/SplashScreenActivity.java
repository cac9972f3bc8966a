/*
 * Shows a splash layout, then at once sends the user on: to the tutorial when the first-launch
 * flag in the package's shared preferences is unset or true, otherwise to the connectivity check.
 */
package com.miretro.edgecontroller.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.miretro.edgecontroller.R;
import com.miretro.edgecontroller.connection.ConnectivityCheckActivity;
import com.miretro.edgecontroller.tutorial.TutorialActivity;
import com.miretro.edgecontroller.utils.Log;
import com.miretro.edgecontroller.utils.Tags;

public class SplashScreenActivity extends EdgeAppCompatActivity {
    private static final String TAG = "SPLASH";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        startNextActivity();
    }

    private void startNextActivity() {
        Log.d(TAG, "startNextActivity");

        Intent intent;
        if (checkIfFirstTime()) {
            intent = new Intent(this, TutorialActivity.class);

        } else {
            intent = new Intent(this, ConnectivityCheckActivity.class);
        }
        startActivity(intent);
        // Finishing removes the splash from the back stack, so pressing Back on the next screen
        // does not return here.
        finish();

    }

    private boolean checkIfFirstTime() {
        SharedPreferences preferences = this.getSharedPreferences(this.getPackageName(), MODE_PRIVATE);
        // Defaults to true, so a missing key counts as a first launch.
        return preferences.getBoolean(Tags.SP_OPEN_FIRST_TIME, true);
    }
}
