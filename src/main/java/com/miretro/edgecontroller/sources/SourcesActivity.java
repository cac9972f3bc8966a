/*
 * Hosts the sources screen: it sets up a toolbar with an up button and places a new
 * SourcesFragment in the content container on every onCreate, including recreation.
 */
package com.miretro.edgecontroller.sources;

import android.os.Bundle;
import android.view.Menu;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import com.miretro.edgecontroller.R;
import com.miretro.edgecontroller.activity.EdgeActivityHelper;
import com.miretro.edgecontroller.utils.Log;

public class SourcesActivity extends EdgeActivityHelper {

    private static final String TAG = "SRCA";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sources);

        Toolbar toolbar = findViewById(R.id.sources_app_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.content_fragment, new SourcesFragment());
        transaction.commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true with no items inflated keeps the options menu enabled but empty.
        return true;
    }
}
