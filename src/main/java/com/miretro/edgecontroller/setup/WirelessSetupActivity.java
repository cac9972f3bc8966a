/*
 * Carries out the Android side of setting up a unit over its own Wi-Fi access point: joining that
 * network, binding the process to Wi-Fi, and showing progress, fragments and the final hand-off.
 * WirelessSetupPresenter decides when each step runs. Events flow back to it through three
 * PublishSubjects: network-state broadcasts, the result of binding the process, and bundles from
 * setup fragments. The phone's current network and the unit's scan result arrive as intent extras
 * and are passed to each presenter, which is registered in onResume and unregistered in onPause.
 * When the presenter calls done, the added network configuration is removed and the app moves on
 * to ReconnectUnitActivity.
 */
package com.miretro.edgecontroller.setup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

import com.miretro.edgecontroller.EdgeApplication;
import com.miretro.edgecontroller.R;
import com.miretro.edgecontroller.activity.EdgeAppCompatActivity;
import com.miretro.edgecontroller.analytics.AnalyticsHelper;
import com.miretro.edgecontroller.analytics.model.AnalyticsEventType;
import com.miretro.edgecontroller.connection.ConnectivityCheckActivity;
import com.miretro.edgecontroller.connection.ReconnectUnitActivity;
import com.miretro.edgecontroller.model.SMoIPUnit;
import com.miretro.edgecontroller.utils.Log;

import de.mannodermaus.rxbonjour.RxBonjour;
import de.mannodermaus.rxbonjour.drivers.jmdns.JmDNSDriver;
import de.mannodermaus.rxbonjour.platforms.android.AndroidPlatform;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.subjects.PublishSubject;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class WirelessSetupActivity extends EdgeAppCompatActivity implements WirelessSetupPresenter.View, SetupFragment.OnFragmentInteractionListener {

    private static final String TAG = "WIRELESS_SETUP";

    /**
     * Request code for the system Wi-Fi picker; onActivityResult matches it.
     */
    private static final int WIFI_NETWORK_REQUEST_CODE = 0x3b7;
    /**
     * The value WifiManager.addNetwork returns when it cannot add a configuration.
     */
    public static final int ADD_NETWORK_FAILED = -1;

    /**
     * Id of the configuration added in connectToUnitWifi; done removes that configuration unless
     * this equals ADD_NETWORK_FAILED.
     */
    private int addNetworkResultId;

    private View loadingView;
    private TextView progressTextView;

    private WirelessSetupPresenter presenter;

    private FragmentManager fragmentManager;
    private WifiNetworkSetupFragment wifiNetworkSetupFragment;

    /**
     * The network the phone was on before setup; onPause switches back to it, and it is passed to
     * the Wi-Fi network form.
     */
    private WifiInfo phoneWifiNetwork;
    private ScanResult unitWifiNetwork;

    private WifiManager wifiManager;
    private ConnectivityManager connectivityManager;
    /**
     * Kept so unbindProcessToNetwork can unregister it; null when no bind request is registered.
     */
    private ConnectivityManager.NetworkCallback bindProcessCallback;

    private RxBonjour rxBonjour;

    /**
     * These are hot subjects: anything sent while the presenter has no subscriber is lost, so
     * events only count once register has subscribed.
     */
    private PublishSubject<WirelessNetworkInfo> networkStateChangePublishSubject = PublishSubject.create();
    private PublishSubject<Bundle> fragmentResultPublishSubject = PublishSubject.create();
    private PublishSubject<Boolean> networkBoundToProcessPublishSubject = PublishSubject.create();

    /**
     * Extra key that carries the quoted SSID on the Wi-Fi picker intent.
     */
    private static final String WIFI_START_CONNECT_SSID = "wifi_start_connect_ssid";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_wireless_setup);

        // Keeping the screen on avoids reaching onPause during setup, which would unregister the
        // presenter and can switch the phone back to its previous network.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Toolbar setupToolbar = findViewById(R.id.setup_app_bar);
        setSupportActionBar(setupToolbar);

        loadingView = findViewById(R.id.setup_loading_progressbar);
        progressTextView = findViewById(R.id.setup_wireless_progress_text);

        fragmentManager = getSupportFragmentManager();

        wifiManager = (WifiManager) this.getApplicationContext().getSystemService(WIFI_SERVICE);
        connectivityManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);

        // Both extras are needed, because the presenter reads their SSIDs as soon as it is
        // registered.
        phoneWifiNetwork = getIntent().getParcelableExtra("currentNetwork");
        unitWifiNetwork = getIntent().getParcelableExtra("newUnit");

        rxBonjour = new RxBonjour.Builder()
                .platform(AndroidPlatform.create(this))
                .driver(JmDNSDriver.create())
                .create();

        // The discovery observable is only built here; the presenter subscribes to it in
        // startDiscover once the unit has been reached.
        presenter = new WirelessSetupPresenter(phoneWifiNetwork, unitWifiNetwork, rxBonjour.newDiscovery(EdgeApplication.SERVICE_TYPE));
    }

    /**
     * Fallback used when a broadcast's NetworkInfo has no extra info; returns the SSID in the
     * quoted form WifiManager reports, or null.
     */
    private String getSSID() {
        WifiManager wifiManager = (WifiManager) this.getApplicationContext().getSystemService(WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo != null && wifiInfo.getSSID() != null) {
            return wifiInfo.getSSID();
        }
        return null;
    }

    @Override
    protected void onResume() {
        super.onResume();

        final IntentFilter filter = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        // The receiver is registered on each resume and unregistered in onPause, so state
        // broadcasts reach the presenter only while it is registered.
        this.registerReceiver(networkStateChangeBroadcastReceiver, filter);

        if (wifiManager == null) {
            wifiManager = (WifiManager) this.getApplicationContext().getSystemService(WIFI_SERVICE);
        }

        // Registering starts the whole flow; see WirelessSetupPresenter.register.
        presenter.register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        presenter.unregister();

        unregisterReceiver(networkStateChangeBroadcastReceiver);

        // Reported SSIDs are quoted, so the prefix includes the opening quote. While the phone is
        // still on a network whose name starts with Setup:, it is sent back to the network it had
        // before setup.
        if (wifiManager.getConnectionInfo().getSSID().startsWith("\"Setup:")) {
            wifiManager.enableNetwork(phoneWifiNetwork.getNetworkId(), true);
        }
    }

    private BroadcastReceiver networkStateChangeBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each broadcast is turned into a state plus SSID; when extra info is null, the SSID
            // is read from WifiManager instead.
            NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            networkStateChangePublishSubject.onNext(new WirelessNetworkInfo(info.getState(), info.getExtraInfo() == null ? getSSID() : info.getExtraInfo()));
        }
    };

    @Override
    public void connectToUnitWifi(ScanResult scanResult) {

        progressTextView.setText(getString(R.string.network_setup_connecting_to_network,scanResult.SSID));

        // WifiConfiguration and WifiInfo hold SSIDs wrapped in double quotes, so a scan SSID such
        // as Unit1 is compared as "Unit1".
        final String quotedSsid = "\"" + scanResult.SSID + "\"";

        // A saved configuration for this SSID is enabled first. getConfiguredNetworks may return
        // null, and then this step is skipped.
        List<WifiConfiguration> list = wifiManager.getConfiguredNetworks();
        if (list != null) {
            for (WifiConfiguration configuration : list) {
                if (configuration.SSID.equals(quotedSsid)) {
                    Log.d(TAG, "Already configured " + quotedSsid);
                    wifiManager.enableNetwork(configuration.networkId, true);
                }
            }
        }

        // getSSID returns the quoted form too.
        final String ssid = wifiManager.getConnectionInfo().getSSID();
        // Only when the phone is not already on the unit's SSID is an open configuration, with no
        // key, added and enabled.
        if (!ssid.equals(quotedSsid)) {

            WifiConfiguration wifiConfig = new WifiConfiguration();
            wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            wifiConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            wifiConfig.SSID = quotedSsid;

            Log.d(TAG, "About to connect to " + wifiConfig.SSID);
            Log.d(TAG, "apModeWifiConfig=" + wifiConfig);

            addNetworkResultId = wifiManager.addNetwork(wifiConfig);
            Log.d(TAG, "addNetworkResultId= " + addNetworkResultId + " (a value of -1 means that the wifi manager failed to add the configuration to the network)");

            // If the system refuses the configuration, a toast names the network and the user
            // picks it in the system Wi-Fi picker; the picker's result returns in
            // onActivityResult.
            if (addNetworkResultId == ADD_NETWORK_FAILED) {
                Toast.makeText(this, getString(R.string.network_select_setup_wifi_prompt, scanResult.SSID), Toast.LENGTH_LONG).show();
                Intent intent = new Intent(WifiManager.ACTION_PICK_WIFI_NETWORK);
                intent.putExtra(WIFI_START_CONNECT_SSID, quotedSsid);
                startActivityForResult(intent, WIFI_NETWORK_REQUEST_CODE);
            } else {
                // Passing true disables other networks, so the phone attempts to join this one.
                wifiManager.enableNetwork(addNetworkResultId, true);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == WIFI_NETWORK_REQUEST_CODE) {
            // onActivityResult runs before onResume, so this new presenter is the one registered
            // there. The phone's network stays the one it was on before the setup.
            presenter = new WirelessSetupPresenter(phoneWifiNetwork, unitWifiNetwork, rxBonjour.newDiscovery(EdgeApplication.SERVICE_TYPE));
        }
    }

    @Override
    public void bindProcessToCurrentNetwork() {

        // The request matches any network with Wi-Fi transport, and onAvailable can fire once for
        // each matching network.
        NetworkRequest networkRequest = new NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .build();

        bindProcessCallback = new ConnectivityManager.NetworkCallback() {
            // Once a bind succeeds, later onAvailable calls do nothing. A failed attempt is
            // published as false and tried again on the next onAvailable.
            boolean success = false;

            @Override
            public void onAvailable(Network network) {
                super.onAvailable(network);

                if(!success) {
                    // API 21 and 22 use the static setProcessDefaultNetwork, and API 23 and later
                    // use bindProcessToNetwork. Below API 21, success stays false.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        success = ConnectivityManager.setProcessDefaultNetwork(network);
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        success = connectivityManager.bindProcessToNetwork(network);
                    }

                    Log.d(TAG, "Bind currentNetwork to " + network.toString() + " " + success);
                    // The presenter reacts to true by contacting the unit at its default address.
                    networkBoundToProcessPublishSubject.onNext(success);
                }
            }
        };

        connectivityManager.registerNetworkCallback(networkRequest, bindProcessCallback);
    }

    @Override
    public void unbindProcessToNetwork() {
        // Passing null clears the process binding, so traffic follows the system default network
        // again.
        boolean success = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            success = ConnectivityManager.setProcessDefaultNetwork(null);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            success = connectivityManager.bindProcessToNetwork(null);
        }

        Log.d(TAG, "Unbind network " + success);

        // Unregistering stops further onAvailable calls from binding again. The field is cleared,
        // so a repeated call skips this step.
        if (bindProcessCallback != null) {
            connectivityManager.unregisterNetworkCallback(bindProcessCallback);
            bindProcessCallback = null;
        }
    }

    @Override
    public void showWifiNetworkSetupFragment(WifiInfo network) {
        // The fragment is kept in a field so showCheckingForUnit can remove it later.
        wifiNetworkSetupFragment = WifiNetworkSetupFragment.Companion.newInstance(network);
        fragmentManager.beginTransaction()
                .replace(R.id.setup_content_framelayout, wifiNetworkSetupFragment)
                .commit();
    }

    @Override
    public void showLoading(boolean loading) {
        loadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
        progressTextView.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    @Override
    public PublishSubject<WirelessNetworkInfo> onNetworkStateChange() {
        return networkStateChangePublishSubject;
    }

    @Override
    public PublishSubject<Boolean> onNetworkBoundToProcess() {
        return networkBoundToProcessPublishSubject;
    }

    @Override
    public PublishSubject<Bundle> onFragmentResult() {
        return fragmentResultPublishSubject;
    }

    @Override
    public void showCheckingForUnit(SMoIPUnit unit) {
        // Removes the fragment added by showWifiNetworkSetupFragment, so that method must have run
        // first.
        fragmentManager.beginTransaction()
                .remove(wifiNetworkSetupFragment)
                .commit();

        progressTextView.setText(getString(R.string.network_setup_searching_for_unit,unit.getName()));
    }

    @Override
    public void done() {
        loadingView.setVisibility(View.INVISIBLE);

        progressTextView.setText(getString(R.string.network_setup_complete));

        // The open configuration added for the unit's access point is removed so that it does not
        // stay saved on the phone.
        if(addNetworkResultId != ADD_NETWORK_FAILED) {
            wifiManager.removeNetwork(addNetworkResultId);
        }

        // After 2 seconds on the main thread, the success event is logged and the activity hands
        // over to ReconnectUnitActivity.
        Observable.timer(2, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aLong -> {
                    AnalyticsHelper.getInstance().logEvent(AnalyticsEventType.WIFI_SETUP,true);
                    startActivity(new Intent(this, ReconnectUnitActivity.class));
                    finish();
                },Log::logThrowable);
    }

    @Override
    public void onFragmentResultListener(Bundle bundle) {
        // Setup fragments call this. The presenter waits for such a bundle before it starts
        // watching for the connection that triggers discovery.
        fragmentResultPublishSubject.onNext(bundle);
    }

    @Override
    public void startConnectivityCheckActivity() {
        Log.d(TAG, "startConnectivityCheckActivity");
        Intent networkCheck = new Intent(this, ConnectivityCheckActivity.class);
        startActivity(networkCheck);
        finish();
    }

    /**
     * Pairs a connection state with the SSID it refers to; the presenter filters on both.
     */
    class WirelessNetworkInfo {
        NetworkInfo.State state;
        String ssid;

        WirelessNetworkInfo(NetworkInfo.State state, String ssid) {
            this.state = state;
            this.ssid = ssid;
        }
    }
}
