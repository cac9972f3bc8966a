/*
 * Shows the progress of a firmware upgrade for one unit. The unit comes from the "edgeUnit" intent
 * extra on a fresh start and from saved state afterwards, and its name fills the title. While
 * resumed, the activity listens to the upgrade service's bus, and each status updates the
 * percentage, the progress ring and the status text. When the bus completes, the activity opens
 * the unit selection screen and closes itself.
 */
package com.miretro.edgecontroller.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.miretro.edgecontroller.R;
import com.miretro.edgecontroller.model.SMoIPUnit;
import com.miretro.edgecontroller.selectunit.SelectUnitActivity;
import com.miretro.edgecontroller.service.SMoIPUpgradeService;
import com.miretro.edgecontroller.utils.Log;
import com.miretro.edgecontroller.view.LoadingDonutView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

public class UpgradeUnitActivity extends EdgeAppCompatActivity {

    private static final String TAG = "UUA";
    private TextView title;
    private TextView progress;
    private TextView progressState;
    private LoadingDonutView progressBar;
    private SMoIPUnit unit;
    private CompositeDisposable compositeDisposable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upgrading_unit);
        // A fresh start without extras leaves unit null, and the title then uses an empty name.
        if (savedInstanceState == null && getIntent().getExtras() != null) {
            unit = getIntent().getParcelableExtra("edgeUnit");
        } else if (savedInstanceState != null) {
            unit = savedInstanceState.getParcelable("edgeUnit");
        }
        title = findViewById(R.id.upgrade_unit_title_textview);
        progress = findViewById(R.id.updateProgress);
        progressState = findViewById(R.id.progressState);
        progressBar = findViewById(R.id.progressBar);

        title.setText(getString(R.string.firmware_upgrade_updating, unit != null ? unit.getName() : ""));
        compositeDisposable = new CompositeDisposable();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Log.d(TAG, "onSaveInstanceState");
        super.onSaveInstanceState(outState);
        outState.putParcelable("edgeUnit", unit);
    }

    @Override
    protected void onResume() {
        Log.d(TAG, "onResume");
        super.onResume();
        // A new subscription is made on every resume and removed by clear() in onPause.
        compositeDisposable.add(subscribeToUpgradeService());
    }

    @Override
    protected void onPause() {
        Log.d(TAG, "onPause");
        // clear() disposes the subscription but leaves the container usable for the next onResume,
        // which dispose() would not.
        compositeDisposable.clear();
        super.onPause();
    }

    private Disposable subscribeToUpgradeService() {
        return SMoIPUpgradeService.getUpgradeBus()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(upgradeStatus -> {
                    // A negative percentage means no measured progress. For example, -1 switches
                    // the ring to indeterminate and hides the text, while 42 shows the formatted
                    // percentage and sets the ring to 42.
                    if (upgradeStatus.getPercentage() >= 0) {
                        progress.setText(getString(R.string.firmware_upgrade_percent, upgradeStatus.getPercentage()));
                        progress.setVisibility(View.VISIBLE);
                        progressBar.setIndeterminate(false);
                        progressBar.setProgress(upgradeStatus.getPercentage());
                    } else {
                        progressBar.setIndeterminate(true);
                        progress.setVisibility(View.GONE);
                    }
                    progressState.setText(upgradeStatus.getUpdateMsg());
                    Log.d(TAG, String.format("%s %d", upgradeStatus.getUpdateMsg(), upgradeStatus.getPercentage()) + "%");
                }, Log::logThrowable, () -> {
                    Log.d(TAG, "Completed signal received");
                    Intent intent = new Intent(this, SelectUnitActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    finish();
                });
    }
}
