/*
 * Screen that hosts CastFragment under a toolbar. The toolbar is used as the action bar with Up
 * navigation enabled.
 */
package com.miretro.edgecontroller.castsettings;

import android.os.Bundle;
import android.view.Menu;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import com.miretro.edgecontroller.R;
import com.miretro.edgecontroller.activity.EdgeActivityHelper;
import com.miretro.edgecontroller.utils.Log;

public class CastSettingsActivity extends EdgeActivityHelper {
    private static final String TAG = "CASTSA";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_cast_settings);

        // Toolbar setup
        final Toolbar toolbar = findViewById(R.id.cast_settings_app_bar);
        setSupportActionBar(toolbar);
        // After setSupportActionBar the action bar is this toolbar, so it is not null here.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        // CastFragment is put in on every onCreate call, in place of one restored from saved state.
        transaction.replace(R.id.cast_settings_content_fragment, new CastFragment());
        transaction.commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // super is not called and no items are added, so any menu the superclass would build is
        // skipped.
        return true;
    }

}
