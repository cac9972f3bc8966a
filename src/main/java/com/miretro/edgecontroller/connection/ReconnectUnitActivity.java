package com.miretro.edgecontroller.connection;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.core.widget.ContentLoadingProgressBar;

import com.miretro.edgecontroller.EdgeApplication;
import com.miretro.edgecontroller.R;
import com.miretro.edgecontroller.activity.EdgeAppCompatActivity;
import com.miretro.edgecontroller.analytics.AnalyticsHelper;
import com.miretro.edgecontroller.analytics.model.AnalyticsEventType;
import com.miretro.edgecontroller.controlpoint.SMoIPControlPoint;
import com.miretro.edgecontroller.model.SMoIPUnit;
import com.miretro.edgecontroller.model.Unit;
import com.miretro.edgecontroller.selectunit.SelectUnitActivity;
import com.miretro.edgecontroller.utils.Log;

import java.net.InetAddress;
import java.net.UnknownHostException;

import io.reactivex.disposables.Disposable;

/**
 * The reconnect activity attempts to automatically reconnect to the last used unit.
 * If the unit is found this then leads to the connect unit activity.
 * If the unit is not found this activity finishes and the select unit activity is started.
 */
public class ReconnectUnitActivity extends EdgeAppCompatActivity {
  private static final String TAG = "RECONA";

  private ContentLoadingProgressBar loadingProgressBar;
  /** The look-up of the last unit, which ends when the screen stops and runs again on its start. */
  private Disposable lastUnitDisposable;


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    Log.d(TAG, "onCreate");

    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_reconnect);

    // Hide the status and navigation bars
    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                                             | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                                             | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                                             | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                                             | View.SYSTEM_UI_FLAG_FULLSCREEN
                                                             | View.SYSTEM_UI_FLAG_LOW_PROFILE);

    loadingProgressBar = findViewById(R.id.reconnect_content_loading_progressbar);
  }


  /**
   * The lookup runs in onStart, so it repeats each time the activity becomes visible again.
   */
  @Override
  protected void onStart() {
    Log.d(TAG, "onStart");

    super.onStart();

    loadingProgressBar.show();

    String ipAddress = EdgeApplication.prefs.getIpAddress();
    String unitID = EdgeApplication.prefs.getPreviousUnitID();
    String unitType = EdgeApplication.prefs.getUnitType();

    Log.d(TAG, "Last Unit: ipAddress=" + ipAddress + " unitID=" + unitID + " unitType=" + unitType);

    // An empty saved address or unit ID, or a unit type other than "smoip", means there is no unit
    // to reconnect to.
    if (ipAddress.length() == 0 || unitID.length() == 0 || !unitType.equals(SMoIPUnit.TYPE)) {
      Log.d(TAG, "No previous unit info found or not smoip unit");
      startSelectUnitActivity();
    } else {
      // Get SMoIP system info from the last unit's ip address
      lastUnitDisposable = new SMoIPControlPoint.Builder(ipAddress)
          .get().httpGetSystemInfo()
          .subscribe(info -> {
            Log.d(TAG, "RX system/info unitID=" + info.getUnitId());
            // A reply from the saved address is not enough. The device there must report the same
            // unit ID, because the address may now belong to another device.
            if (unitID.equals(info.getUnitId())) {
              // Check that this unit ID is valid and then trigger the connection.
              Log.d(TAG, "Last unit found");
              InetAddress inetAddress = null;
              try {
                inetAddress = InetAddress.getByName(ipAddress);
              } catch (UnknownHostException e) {
                e.printStackTrace();
              }
              if (inetAddress != null) {
                // Only name, model and ID come from the reply. Configured and CAST state are
                // worked out later in ConnectUnitActivity.
                SMoIPUnit unit = new SMoIPUnit(inetAddress);
                unit.setName(info.getName());
                unit.setModel(info.getModel());
                unit.setUnitId(info.getUnitId());
                startConnectUnitActivity(unit);
                // The reconnect analytics event is logged only after a unit ID match and
                // successful address resolution.
                AnalyticsHelper.getInstance().logEvent(AnalyticsEventType.RECONNECT_LAST_UNIT, true);
              }
            } else {
              Log.d(TAG, "Last unit not found on that ip address");
              startSelectUnitActivity();
            }
          }, error -> {
            Log.d(TAG, "Last unit not found (timeout)");
            startSelectUnitActivity();
          });
    }
  }


  @Override
  protected void onStop() {
    Log.d(TAG, "onStop");

    super.onStop();
    if (lastUnitDisposable != null) {
      lastUnitDisposable.dispose();
    }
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
   * Terminates the activity and launches the unit connection activity for the selected unit
   *
   * @param unit an instance of the unit which has been selected
   */
  private void startConnectUnitActivity(Unit unit) {
    Log.d(TAG, "startConnectUnitActivity");

    Intent intent = new Intent(this, ConnectUnitActivity.class);
    // ConnectUnitActivity reads this unit from the "edgeUnit" extra in its onCreate.
    intent.putExtra("edgeUnit", unit);
    startActivity(intent);
    finish();
  }
}
