/*
 * Base for the app's activities. It wraps the base context with ViewPump so that view inflation
 * goes through its interceptors. It also writes each startActivity call to the crash log, with the
 * package prefix trimmed from both the activity and the intent text.
 */
package com.miretro.edgecontroller.activity;

import android.content.Context;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import com.miretro.edgecontroller.utils.Log;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class EdgeAppCompatActivity extends AppCompatActivity {
    private static final String TAG = "EACA";
    @Override
    public void startActivity(Intent intent) {
        Log.crashLog(TAG, "startActivity " + toString().replaceFirst("com.miretro.edgecontroller.", "") + " -> " + intent.toString().replaceAll("com.miretro.edgecontroller.", ""));
        super.startActivity(intent);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
