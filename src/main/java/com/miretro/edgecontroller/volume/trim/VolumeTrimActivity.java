/*
 * Hosts the trim dialog fragment as a full screen under its own toolbar with an up button. The
 * unit stored in the app preferences is passed to the fragment as its "edgeUnit" argument.
 */
package com.miretro.edgecontroller.volume.trim;

import android.os.Bundle;
import android.view.Menu;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.miretro.edgecontroller.EdgeApplication;
import com.miretro.edgecontroller.R;
import com.miretro.edgecontroller.activity.EdgeActivityHelper;
import com.miretro.edgecontroller.utils.Log;

public class VolumeTrimActivity extends EdgeActivityHelper
{
    private static final String TAG = "VTA";
    
    @Override
    public boolean onCreateOptionsMenu(final Menu menu)
    {
        // Returns true without inflating anything, so the options menu is shown but has no items.
        return true;
    }
    
    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_volume_trim);
        Toolbar toolbar = findViewById(R.id.volume_trim_app_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        VolumeTrimDialogFragment dialog = new VolumeTrimDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("edgeUnit", EdgeApplication.Companion.getPrefs().getUnit());
        dialog.setArguments(bundle);
        // replace() removes any fragment already in content_fragment before adding the dialog.
        fragmentTransaction.replace(R.id.content_fragment, dialog);
        fragmentTransaction.commit();
    }
}
