package com.miretro.edgecontroller.connection;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.miretro.edgecontroller.EdgeApplication;
import com.miretro.edgecontroller.R;
import com.miretro.edgecontroller.activity.EdgeAppCompatActivity;
import com.miretro.edgecontroller.controlpoint.CambridgeAudioControlPoint;
import com.miretro.edgecontroller.controlpoint.ControlPoint;
import com.miretro.edgecontroller.controlpoint.SMoIPControlPoint;
import com.miretro.edgecontroller.main.MainActivity;
import com.miretro.edgecontroller.model.SMoIPUnit;
import com.miretro.edgecontroller.model.Unit;
import com.miretro.edgecontroller.selectunit.SelectUnitActivity;
import com.miretro.edgecontroller.setup.UnitSetupActivity;
import com.miretro.edgecontroller.smoip.model.CAST;
import com.miretro.edgecontroller.utils.Log;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import retrofit2.HttpException;

/**
 * The connection activity attempts to connect to the unit which has been chosen from
 * the SelectUnitActivity.
 * Once the connection's been established successfully then the MainActivity will be started,
 * or the UnitSetupActivity if the unit is not yet configured.
 *
 * <p>
 *     Connection events are subscribed and when a failure or disconnection occurs then the
 *     connection activity finishes and the reconnect unit activity is started.
 * </p>
 * <p>
 *     The SelectUnitActivity is launched when the CAST query fails with a non-HTTP error.
 * </p>
 */

public class ConnectUnitActivity extends EdgeAppCompatActivity {
  private static final String TAG = "CONUA";

  private CompositeDisposable compositeDisposable;
  private Unit unit = null;
  private boolean smoipConnected = false;
  /**
   * The next activity starts only once both the CONNECTED event and a CAST reply (or HTTP error)
   * have arrived. Whichever of the two comes second triggers it.
   */
  private boolean castReplyReceived = false;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    Log.d(TAG, "onCreate");

    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_connect_unit);

    boolean hideImage = getIntent().getBooleanExtra("hideConnectUnitImage", false);
    Log.d(TAG, "hideImage=" + hideImage);
    // hide the image if requested by the caller
    ImageView image = findViewById(R.id.connect_unit_image);
    if (hideImage) {
      image.setVisibility(View.GONE);
    }

    // Hide the status and navigation bars
    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                                      | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                                      | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                                      | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                                      | View.SYSTEM_UI_FLAG_FULLSCREEN
                                                      | View.SYSTEM_UI_FLAG_LOW_PROFILE);

    // The unit comes from the "edgeUnit" extra, which ReconnectUnitActivity sets.
    unit = getIntent().getParcelableExtra("edgeUnit");
    if (unit != null) {
      Log.d(TAG, "name=" + unit.getName());
      Log.d(TAG, "model=" + unit.getModel());
      Log.d(TAG, "unitID=" + unit.getUnitId());
      Log.d(TAG, "isConfigured=" + unit.isConfigured());
      Log.d(TAG, "inputSources=" + unit.getInputSources());

      EdgeApplication.prefs.setUnit(unit);
      Log.crashLogKey("unitID", unit.getUnitId());
      Log.crashLogKey("model", unit.getModel());
    }

    Log.d(TAG, "Creating Control Point");
    // The control point must exist before onResume, because the event subscription there calls
    // ControlPoint.getInstance().
    ControlPoint.create(unit);

    saveUnitIDToSharedPreferences(unit);

    // Created once here. onPause clears it rather than disposing it, so onResume can add to it
    // again.
    compositeDisposable = new CompositeDisposable();
  }


  @Override
  protected void onResume() {
    Log.d(TAG, "onResume");

    super.onResume();

    if (unit instanceof SMoIPUnit) {
      // Set CAST capable, configured and the reply flag to false ready for checking with HTTP GET
      ((SMoIPUnit) unit).setCastCapable(false);
      unit.setConfigured(false);
      castReplyReceived = false;
      compositeDisposable.add(getSystemSourcesCASTDisposable());
    }
    compositeDisposable.add(getControlPointEventsSubscription());
  }


  @Override
  protected void onPause() {
    Log.d(TAG, "onPause");

    super.onPause();

    compositeDisposable.clear();
    // This stores the unit with the CAST capable and configured flags as they stand after the CAST
    // check.
    EdgeApplication.prefs.setUnit(unit);
  }


  private Disposable getSystemSourcesCASTDisposable() {
    Log.d(TAG, "getSystemSourcesCASTDisposable");

    // retry(5) resubscribes on any error, so there are up to six attempts in total. The error
    // handler only sees the last failure.
    return new SMoIPControlPoint.Builder(((SMoIPUnit) unit).getAddress().getHostAddress())
        .get().httpGetSystemSourcesCAST()
        .retry(5)
        .subscribe(cast -> {
          castReplyReceived = true;
          CAST.State castSetupState = cast.getCastSetupState();
          Log.d(TAG, "RX system/sources/CAST castSetupState=" + castSetupState);
          ((SMoIPUnit) unit).setCastCapable(true);
          // A null state or NOT_SET_UP leaves the unit unconfigured, which leads to the setup
          // activity.
          if (castSetupState != null && castSetupState != CAST.State.NOT_SET_UP) {
            unit.setConfigured(true);
          }
          // If not yet connected, the CONNECTED event starts the next activity instead.
          if (smoipConnected) {
            startNextActivity(unit);
          }
        }, error -> {
          // An HTTP error counts as a reply. The unit is treated as configured, so this path leads
          // to the main activity rather than setup.
          if (error instanceof HttpException) {
            // An HTTP error means the unit replied but is not CAST capable
            castReplyReceived = true;
            unit.setConfigured(true);
            ((SMoIPUnit) unit).setCastCapable(false);
            if (smoipConnected) {
              startNextActivity(unit);
            }
          } else {
            // Non-HTTP errors after all retries mean the unit could not be reached, so the user
            // picks a unit again.
            startSelectUnitActivity();
          }
        });
  }


  /**
   * Terminates the activity and launches the unit selection activity.
   */
  private void startSelectUnitActivity() {
    Log.d(TAG, "startSelectUnitActivity");

    Intent intent = new Intent(this, SelectUnitActivity.class);
    startActivity(intent);
    finish();
  }


  /**
   * Subscribes to control point events and maps each connection state to an action.
   */
  private Disposable getControlPointEventsSubscription() {
    // Events are observed on the main thread because the mapper starts activities and finishes
    // this one.
    return ControlPoint.getInstance().subscribeToControlPointEvents()
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe((state) -> ConnectUnitActivity.this.connectionActionMapper(state),
                   Log::logThrowable);
  }


  private void connectionActionMapper(CambridgeAudioControlPoint.ControlPointState state) {
    switch (state) {
      case CONNECTED:
        Log.d(TAG, "onConnected");
        smoipConnected = true;
        // If the CAST reply is still pending, only the flag is recorded and the reply handler
        // starts the next activity. Only an SMoIP unit is asked for CAST.
        if (castReplyReceived || !(unit instanceof SMoIPUnit)) {
          startNextActivity(unit);
        }
        break;
      case FAILURE:
      // Either a failure or a disconnection ends this activity and hands over to the reconnect
      // flow.
      case DISCONNECTED:
        Log.d(TAG, "onFailure/onDisconnected");
        startReconnectUnitActivity();
        break;
      default:
        break;
    }
  }


  /**
   * Launches the main activity if the unit is configured, otherwise the unit setup activity.
   */
  private void startNextActivity(Unit unit) {
    Log.d(TAG, "startNextActivity");

    // isConfigured reflects the values set by the CAST reply handler.
    if (unit.isConfigured()) {
      startMainActivity();
    } else {
      startSetupActivity(unit);
    }
  }

  private void saveUnitIDToSharedPreferences(Unit unit) {
    // The unit ID is stored under "unitId" in private preferences named after the package.
    SharedPreferences.Editor editor = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).edit();
    editor.putString("unitId", unit.getUnitId());
    editor.apply();
  }


  /**
   * Launches the unit setup activity for the selected unit.
   *
   * @param unit an instance of the selected unit.
   */
  private void startSetupActivity(Unit unit) {
    Log.d(TAG, "startSetupActivity");

    Intent intent = new Intent(this, UnitSetupActivity.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    intent.putExtra("edgeUnit", unit);
    WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
    // The "network set" extra is added only when the current Wi-Fi SSID, without the quotes the
    // platform puts around it, does not begin with "Setup:".
    if (wifiManager != null && !wifiManager.getConnectionInfo().getSSID().replace("\"", "").startsWith("Setup:")) {
      intent.putExtra("network set", true);
    }
    startActivity(intent);
    finish();
  }


  /**
   * Launches the main activity and then finishes this activity so that when the main activity
   * is run then returning from it will not trigger a relaunch of this ConnectUnitActivity.
   */
  private void startMainActivity() {
    Log.d(TAG, "startMainActivity");

    Intent intent = new Intent(this, MainActivity.class);

    // pass on any extras
    intent.putExtras(getIntent());

    startActivity(intent);
    // terminate this activity so that if we come back via the main activity we don't
    // relaunch the connectionunit activity.
    finish();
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
