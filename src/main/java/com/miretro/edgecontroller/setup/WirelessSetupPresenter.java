/*
 * Orders the steps of the unit's Wi-Fi setup for a WirelessSetupActivity view. It joins the unit's
 * access point, binds the process to it, reads the unit's identity over HTTP, and shows the
 * network form. After a fragment result and a matching network connection, it finds the unit by
 * its mDNS serial number. The unit field carries state between steps: connectToUnitDefaultLocation
 * creates and fills it, and startDiscover and serialNumberFilter read it later. Subscriptions are
 * collected with addToUnsubscribe, and unregister also unbinds the process and destroys the
 * control point.
 */
package com.miretro.edgecontroller.setup;

import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.os.Bundle;

import com.miretro.edgecontroller.EdgeApplication;
import com.miretro.edgecontroller.common.BasePresenter;
import com.miretro.edgecontroller.common.BasePresenterView;
import com.miretro.edgecontroller.controlpoint.CambridgeAudioControlPoint;
import com.miretro.edgecontroller.controlpoint.ControlPoint;
import com.miretro.edgecontroller.controlpoint.SMoIPControlPoint;
import com.miretro.edgecontroller.model.SMoIPUnit;
import com.miretro.edgecontroller.utils.Log;

import de.mannodermaus.rxbonjour.BonjourEvent;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.concurrent.TimeUnit;

class WirelessSetupPresenter extends BasePresenter<WirelessSetupPresenter.View> {

    private static final String TAG = "WIRELESS_SETUP_PRESENTER";

    /**
     * The unit is contacted at this address while the process is bound to its access point; the
     * setting edge.unitSetupAddress points it elsewhere.
     */
    private static final String DEFAULT_AP_SMOIP_HOST = System.getProperty("edge.unitSetupAddress", "10.10.10.10");
    /**
     * Key of the mDNS TXT record that serialNumberFilter compares with the unit id.
     */
    private static final String MDNS_TXT_RECORD_SERIAL = "serial";

    private Observable<BonjourEvent> bonjourEventObservable;
    private final WifiInfo phoneWifiNetwork;
    private final ScanResult unitWifiNetwork;
    /**
     * Null until a process bind succeeds. Its name, id and model arrive asynchronously from
     * httpGetSystemInfo, and startDiscover and serialNumberFilter read them.
     */
    private SMoIPUnit unit;

    WirelessSetupPresenter(WifiInfo phoneWifiNetwork, ScanResult unitWifiNetwork, Observable<BonjourEvent> bonjourEventObservable) {
        this.phoneWifiNetwork = phoneWifiNetwork;
        this.unitWifiNetwork = unitWifiNetwork;
        this.bonjourEventObservable = bonjourEventObservable;
    }

    @Override
    public void register(View view) {
        super.register(view);

        // The loading view stays visible until the control point reports CONNECTED.
        view.showLoading(true);

        // WifiInfo SSIDs are quoted while ScanResult SSIDs are not, so the scan SSID Unit1 is
        // compared as "Unit1".
        if (!phoneWifiNetwork.getSSID().equals("\"" + unitWifiNetwork.SSID + "\"")) { //phone is not already connected to unit

            view.connectToUnitWifi(unitWifiNetwork);

            // The subscription is nested: network states are watched only after a fragment result,
            // and each further result adds another watcher. distinctUntilChanged on the state
            // alone drops repeated CONNECTED events. Discovery then starts only when the reported
            // SSID is quoted and starts with the phone's original quoted SSID, meaning the phone
            // is back on the network it used before setup.
            addToUnsubscribe(view.onFragmentResult()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(fragmentResult -> addToUnsubscribe(view.onNetworkStateChange()
                            .distinctUntilChanged(reportingState -> reportingState.state)
                            .filter(reportingState -> reportingState.state == NetworkInfo.State.CONNECTED)
                            .filter(reportingState -> reportingState.ssid.startsWith("\""))
                            .filter(reportingState -> reportingState.ssid.startsWith(phoneWifiNetwork.getSSID()))
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(reportingState -> startDiscover(), Log::logThrowable))));

        } else { //phone is already connected to unit

            // The phone is already on the unit's network, so binding starts at once. Discovery
            // then waits only for a CONNECTED state after a fragment result, whatever the SSID.
            view.bindProcessToCurrentNetwork();

            addToUnsubscribe(view.onFragmentResult()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(fragmentResult -> addToUnsubscribe(view.onNetworkStateChange()
                            .distinctUntilChanged(reportingState -> reportingState.state)
                            .filter(reportingState -> reportingState.state == NetworkInfo.State.CONNECTED)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(reportingState -> startDiscover(), Log::logThrowable))));
        }


        // Independently of the fragment flow, each time the phone connects to a network whose
        // quoted SSID starts with the unit's SSID, the process is bound to Wi-Fi. This is what
        // moves the first branch forward after connectToUnitWifi.
        addToUnsubscribe(view.onNetworkStateChange()
                .distinctUntilChanged(reportingState -> reportingState.state)
                .filter(reportingState -> reportingState.state == NetworkInfo.State.CONNECTED)
                .filter(reportingState -> reportingState.ssid.startsWith("\""))
                .filter(reportingState -> reportingState.ssid.startsWith("\"" + unitWifiNetwork.SSID))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(reportingState -> {
                    view.bindProcessToCurrentNetwork();
                }, Log::logThrowable));

        // A successful bind leads to contacting the unit at DEFAULT_AP_SMOIP_HOST. A false result
        // does nothing, so the flow waits for another onAvailable, and an error sends the user to
        // the connectivity check.
        addToUnsubscribe(view.onNetworkBoundToProcess()
                .subscribe(bound -> {
                    if (bound) {
                        connectToUnitDefaultLocation();
                    }
                }, e -> {
                    Log.crashLog(TAG,"** onError (onNetworkBoundToProcess) **");
                    getView().startConnectivityCheckActivity();
                })
        );
    }

    private void startDiscover() {

        // The progress text uses the unit's name, which httpGetSystemInfo filled in earlier.
        getView().showCheckingForUnit(unit);
        getView().showLoading(true);

        // Discovery starts 2 seconds after subscription and is resubscribed up to twice after an
        // error. The timeout sits before the filter, so it fires after 15 seconds without any
        // event, matching or not. Only events carrying the unit's serial reach the handler.
        // Success and failure both unbind the process and call done.
        addToUnsubscribe(bonjourEventObservable
                .delaySubscription(2, TimeUnit.SECONDS)
                .retry(2) //retries if there is no response (Observer.onError)
                .timeout(15, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .filter(this::serialNumberFilter)
                .subscribe(bonjourEvent -> {
                    // The host address found by mDNS is saved for later connections to the unit.
                    EdgeApplication.prefs.setIpAddress(bonjourEvent.getService().getHost().getHostAddress());
                    EdgeApplication.prefs.setUnitType(SMoIPUnit.TYPE);
                    EdgeApplication.prefs.setUpgradeBannerUnitID(unit.getUnitId());
                    getView().unbindProcessToNetwork();
                    getView().done();
                }, e -> {
                    Log.logThrowable(e);
                    getView().unbindProcessToNetwork();
                    getView().done();
                }
        ));
    }

    private boolean serialNumberFilter(BonjourEvent bonjourEvent) {
        // A missing TXT entry gives null, and the event is dropped.
        String serialNumber = bonjourEvent.getService().getTxtRecords().get(MDNS_TXT_RECORD_SERIAL);
        return serialNumber != null && serialNumber.equals(unit.getUnitId());
    }


    @Override
    public void unregister() {
        // Unbinds the process, then destroys the control point singleton, and then lets the base
        // class release the subscriptions.
        getView().unbindProcessToNetwork();
        ControlPoint.destroy();
        super.unregister();
    }

    private void connectToUnitDefaultLocation() {
        try {
            // A literal IP address resolves without a lookup. A host name set through the property
            // may throw, and then the exception is only logged and this step ends.
            unit = new SMoIPUnit(InetAddress.getByName(DEFAULT_AP_SMOIP_HOST));

            SMoIPControlPoint controlPoint = (SMoIPControlPoint) unit.createCACP();

            // Name, id and model are filled in when the HTTP reply arrives; an error sends the
            // user to the connectivity check.
            addToUnsubscribe(controlPoint.httpGetSystemInfo()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(info -> {
                        unit.setName(info.getName());
                        unit.setUnitId(info.getUnitId());
                        unit.setModel(info.getModel());
                    }, e -> {
                        Log.crashLog(TAG,"** onError (httpGetSystemInfo) **");
                        getView().startConnectivityCheckActivity();
                    }));

            // Creates the singleton control point, which unregister later destroys.
            ControlPoint.create(unit);

            // The network form is shown only on CONNECTED; other states are dropped.
            addToUnsubscribe(ControlPoint.getInstance().subscribeToControlPointEvents()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .filter(controlPointState -> controlPointState == CambridgeAudioControlPoint.ControlPointState.CONNECTED)
                    .subscribe(controlPointState -> {
                        Log.d(TAG, controlPointState.toString());

                        getView().showLoading(false);
                        getView().showWifiNetworkSetupFragment(phoneWifiNetwork);
                    }, e -> Log.crashLog(TAG,"** onError (subscribeToControlPointEvents) **")));
        } catch (UnknownHostException e) {
            Log.logThrowable(e);
        }
    }


    /**
     * Implemented by WirelessSetupActivity. The subjects must be hot, since register subscribes to
     * them and fragment results add more subscriptions.
     */
    interface View extends BasePresenterView {
        void connectToUnitWifi(ScanResult scanResult);

        void bindProcessToCurrentNetwork();

        PublishSubject<WirelessSetupActivity.WirelessNetworkInfo> onNetworkStateChange();

        PublishSubject<Boolean> onNetworkBoundToProcess();

        void unbindProcessToNetwork();

        void showWifiNetworkSetupFragment(WifiInfo phoneWifiNetwork);

        void showLoading(boolean loading);

        PublishSubject<Bundle> onFragmentResult();

        void showCheckingForUnit(SMoIPUnit unit);

        void done();

        void startConnectivityCheckActivity();
    }
}
