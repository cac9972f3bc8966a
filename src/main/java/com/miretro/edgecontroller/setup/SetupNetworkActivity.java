/*
 * Hosts a Wi-Fi network setup step. On first creation it builds that fragment from the device's
 * current Wi-Fi connection info and places it in the content container, tagged with its class's
 * simple name. When the step reports a result, it sets RESULT_OK, waits two seconds, then opens
 * ReconnectUnitActivity and finishes.
 */
package com.miretro.edgecontroller.setup;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.Menu;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.miretro.edgecontroller.R;
import com.miretro.edgecontroller.activity.EdgeActivityHelper;
import com.miretro.edgecontroller.connection.ReconnectUnitActivity;
import com.miretro.edgecontroller.utils.Log;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.concurrent.TimeUnit;

public class SetupNetworkActivity extends EdgeActivityHelper implements SetupFragment.OnFragmentInteractionListener {

    private static final String TAG = "SETNA";

    private FragmentManager fm;
    /**
     * Set only on first creation; after recreation it stays null while the restored fragment sits
     * in the container.
     */
    private SetupFragment currentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        Log.d(TAG, "onCreate");

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setup_network);
        Toolbar toolbar = findViewById(R.id.setup_app_bar);
        setSupportActionBar(toolbar);

        // Relies on setSupportActionBar above having installed the toolbar, so the action bar is
        // not null.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        fm = getSupportFragmentManager();
        if (savedInstanceState == null) {

            // The connection info is read once, here, and handed to the fragment as it stands at
            // this moment.
            final WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            currentFragment = WifiNetworkSetupFragment.Companion.newInstance(wifiManager.getConnectionInfo());

            // On recreation the fragment manager restores the fragment itself
            FragmentTransaction fragmentTransaction = fm.beginTransaction();
            fragmentTransaction.replace(R.id.setupContent, currentFragment, currentFragment.getClass().getSimpleName()).commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so the menu holds no items.
        return true;
    }


    @Override
    public void onFragmentResultListener(Bundle result) {

        // The bundle's contents are not read; every result from the step leads to the same
        // reconnect path.
        Log.d(TAG, "onFragmentResultListener");

        //Signal calling activity
        setResult(RESULT_OK, getIntent());

        //Wait
        Observable.timer(2, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aLong -> {

                    Intent openConnect = new Intent(this, ReconnectUnitActivity.class);
                    startActivity(openConnect);
                    // Finishing removes this screen, so going back from the reconnect screen does
                    // not return to setup.
                    finish();
                }, Log::logThrowable);
    }

}
