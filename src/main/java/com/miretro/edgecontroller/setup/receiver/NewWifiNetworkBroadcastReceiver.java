/*
 * Reacts to a broadcast by reading the latest Wi-Fi scan results and picking out networks whose
 * SSID begins with "Setup:", leaving out the network the device is joined to now. For each match
 * it builds an intent for WirelessSetupActivity that carries the scan result and the current
 * connection info. It posts that intent on the application's Rx bus only while UnitSetupActivity
 * or SelectUnitActivity is in the foreground; otherwise the match is just logged.
 */
package com.miretro.edgecontroller.setup.receiver;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import androidx.core.content.PermissionChecker;

import com.miretro.edgecontroller.EdgeApplication;
import com.miretro.edgecontroller.selectunit.SelectUnitActivity;
import com.miretro.edgecontroller.setup.UnitSetupActivity;
import com.miretro.edgecontroller.setup.WirelessSetupActivity;
import com.miretro.edgecontroller.utils.Log;
import com.miretro.edgecontroller.utils.Utils;

import io.reactivex.Observable;

import java.util.Collections;
import java.util.List;

public class NewWifiNetworkBroadcastReceiver extends BroadcastReceiver {

    public static final String NEW_UNIT_ACTION = "com.miretro.edgecontroller.ACTION_NEW_UNIT_FOUND";
    private static final String TAG = "NWIFI";
    private static final String CHANNEL_ID = "com.miretro.edgecontroller.setup";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "onReceive");
        WifiManager wifiManager = (WifiManager) context.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);

        // Without a WifiManager or the coarse location permission, the scan results are never read
        // and nothing is posted.
        if (wifiManager == null ||
                PermissionChecker.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                        != PermissionChecker.PERMISSION_GRANTED)
            return;

        List<ScanResult> networks = wifiManager.getScanResults();

        // compareSignalLevel is negative when the first level is weaker, so the list ends up
        // weakest first and the strongest setup network is handled and posted last; the sort
        // changes the list returned by getScanResults in place.
        Collections.sort(networks, (first, second) -> WifiManager.compareSignalLevel(first.level,
                second.level));

        // Networks broadcast by units waiting for setup, excluding the one we are connected to
        // (its SSID comes quoted)
        Observable.fromIterable(networks)
                .filter(net -> net.SSID.startsWith("Setup:"))
                .filter(net -> !("\"" + net.SSID + "\"").equals(wifiManager.getConnectionInfo().getSSID()))
                .subscribe(newUnitFound -> {
                            // The foreground check is repeated for each matching network, not once
                            // per broadcast.
                            boolean setupOrSelectUnitShown = checkIfSelectUnitOrSetupInForeground(context);
                            Intent onboardingIntent = new Intent(context, WirelessSetupActivity.class);
                            onboardingIntent.setAction(NewWifiNetworkBroadcastReceiver.NEW_UNIT_ACTION);

                            onboardingIntent.putExtra("newUnit",
                                    newUnitFound);
                            onboardingIntent.putExtra("currentNetwork",
                                    wifiManager.getConnectionInfo());
                            Log.d(TAG, "New unit found:-" + newUnitFound.SSID + "-");

                            if (setupOrSelectUnitShown) {
                                EdgeApplication.Companion.getRxBus()
                                        .send(onboardingIntent);
                            }
                        }, Log::logThrowable
                );
    }

    /**
     * The second activity is only checked when the first is not in the foreground.
     */
    private boolean checkIfSelectUnitOrSetupInForeground(Context context) {
        Log.d(TAG, "checkIfSelectUnitOrSetupInForeground");
        return Utils.isActivityInForeground(context, UnitSetupActivity.class) ||
                Utils.isActivityInForeground(context, SelectUnitActivity.class);
    }
}
