package com.miretro.edgecontroller.connection;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.miretro.edgecontroller.R;
import com.miretro.edgecontroller.activity.EdgeAppCompatActivity;
import com.miretro.edgecontroller.utils.Log;
import com.github.pwittchen.reactivenetwork.library.rx2.ReactiveNetwork;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

/**
 * This activity observes wifi connectivity. Once wifi is connected it
 * starts the reconnect unit activity; otherwise it shows a message
 * telling the user to turn on wifi.
 */

public class ConnectivityCheckActivity extends EdgeAppCompatActivity
{
    private static final String TAG = "CCA";

    private TextView promptText;
    private CompositeDisposable compositeDisposable;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);

        // Created once here and cleared in onPause, so each onResume adds a fresh subscription.
        compositeDisposable = new CompositeDisposable();

        setContentView(R.layout.activity_connectivity_check);

        // Hide the status and navigation bars
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LOW_PROFILE);

        promptText = findViewById(R.id.connectivity_check_prompt_text);
    }


    @Override
    public void onResume() {
        Log.d(TAG, "onResume");

        super.onResume();

        // Observation runs only between onResume and onPause. With Wi-Fi off the events carry no
        // network or mobile data, and those show the prompt too. Work happens on io, and results
        // come back on the main thread for the UI and activity start.
        compositeDisposable.add(ReactiveNetwork.observeNetworkConnectivity(this)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(connectivity -> {
                Log.d(TAG, "observeNetworkConnectivity - state=" + connectivity.state());
                if (connectivity.state() == NetworkInfo.State.CONNECTED && connectivity.type() == ConnectivityManager.TYPE_WIFI) {
                    startReconnectUnitActivity();
                } else {
                    // Anything other than Wi-Fi CONNECTED shows the prompt. Nothing hides it
                    // again, because reaching CONNECTED leaves the activity.
                    promptText.setVisibility(View.VISIBLE);
                }
            },
            error -> Log.crashLog(TAG, "** onError (observeNetworkConnectivity) **")));
    }


    @Override
    public void onPause() {
        Log.d(TAG, "onPause");

        super.onPause();

        compositeDisposable.clear();
    }


    /**
     * Terminates the activity and launches the unit reconnect activity.
     */
    private void startReconnectUnitActivity() {
        Log.d(TAG, "startReconnectUnitActivity");

        Intent intent = new Intent(this, ReconnectUnitActivity.class);
        startActivity(intent);
        finish();
    }


}
