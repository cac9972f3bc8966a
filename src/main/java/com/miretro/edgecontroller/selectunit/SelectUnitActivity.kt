/*
 * Lists units found on the network in a pager and opens ConnectUnitActivity for the one the user
 * picks. onCreate builds the empty adapter and the discovery objects. onResume starts three
 * streams that all feed or prompt on the main thread: re-discovered units from rxUnitRediscovery,
 * a discovery run guarded by a 5-second empty-view timer, and Intents from the app's rx bus that
 * offer setup of an unconfigured unit, backed by periodic wifi scans. onPause tears each of them
 * down again and unregisters the scan-results receiver. The discoveryError flag and the disposable
 * fields carry state between these calls.
 */
package com.miretro.edgecontroller.selectunit

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Bundle
import android.view.Menu
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager

import com.miretro.edgecontroller.EdgeApplication
import com.miretro.edgecontroller.R
import com.miretro.edgecontroller.activity.EdgeActivityHelper
import com.miretro.edgecontroller.analytics.AnalyticsHelper
import com.miretro.edgecontroller.analytics.model.AnalyticsEventType
import com.miretro.edgecontroller.connection.ConnectUnitActivity
import com.miretro.edgecontroller.model.Unit
import com.miretro.edgecontroller.setup.receiver.NewWifiNetworkBroadcastReceiver
import com.miretro.edgecontroller.utils.Log
import com.google.android.material.snackbar.Snackbar

import io.github.inflationx.viewpump.ViewPumpContextWrapper
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import me.relex.circleindicator.CircleIndicator

/**
 * Shows the units found on the local network in a pager and opens ConnectUnitActivity for the selected one.
 * Also listens for unconfigured units and offers to start their setup.
 */
class SelectUnitActivity : EdgeActivityHelper() {

    private val TAG = "SUA"

    companion object {
        /**
         * Request code passed by checkPermissions and matched in onRequestPermissionsResult; other
         * codes go to the superclass.
         */
        private const val REQUEST_ACCESS_COARSE = 2112
    }

    /**
     * Android 9 limits a foreground app to four wifi scans per two minutes, and 30 seconds gives
     * exactly 4 scans in 120 seconds; older versions scan every 3 seconds.
     */
    private val WIFI_SCAN_INTERVAL = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) 30L else 3L

    private var wifiManager: WifiManager? = null
    /**
     * Registered for scan-result broadcasts in onResume and unregistered in onPause, so the two
     * calls stay balanced.
     */
    private var newUnitReceiver: NewWifiNetworkBroadcastReceiver

    /**
     * Runs during construction, so these base-class fields are set before any lifecycle callback.
     */
    init {
        newUnitReceiver = NewWifiNetworkBroadcastReceiver()

        allowSubscriptions = false
        switchActivityOnConnectionFailure = false
    }

    /**
     * Holds the rediscovery subscription; onPause uses clear() rather than dispose(), so the same
     * container can take new subscriptions on the next onResume.
     */
    private var subscriptions: CompositeDisposable? = null

    private var rxUnitDiscovery: UnitDiscover? = null
    private var rxUnitRediscovery: UnitRediscover? = null

    /**
     * Set only by the discovery error handler so that the retried startDiscovery skips the wifi
     * and bluetooth prompts and view resets.
     */
    private var discoveryError: Boolean = false
    private var discoveryDisposable: Disposable? = null
    /**
     * Disposed by handleNewUnitFound, so the empty view appears only when no unit arrived within
     * the 5 seconds.
     */
    private var timeoutDisposable: Disposable? = null

    private var unconfiguredUnitDiscoveryDisposable: Disposable? = null
    /**
     * Disposed when an unconfigured unit is reported, which stops further scans while the bus
     * listener keeps running.
     */
    internal var wifiScanDisposable: Disposable? = null

    private var latestUnitId: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        Log.d(TAG, "onCreate")

        super.onCreate(savedInstanceState)

        // set corresponding layout resources
        setContentView(R.layout.activity_select_unit)

        // set custom toolbar
        setSupportActionBar(findViewById(R.id.toolbar))

        // The adapter starts with no units; handleNewUnitFound fills it as discovery reports them.
        val adapter = SelectUnitAdapter(ArrayList())

        adapter.unitSelectedPublishSubject.subscribe { onItemSelected(it) }

        val viewpager = findViewById<ViewPager>(R.id.unit_select_pager)
        viewpager.adapter = adapter

        // The indicator is bound to the pager and also observes the adapter, so its dot count
        // follows units added later.
        findViewById<CircleIndicator>(R.id.unit_select_pageindicator).setViewPager(findViewById(R.id.unit_select_pager))
        adapter.registerDataSetObserver(findViewById<CircleIndicator>(R.id.unit_select_pageindicator).getDataSetObserver())

        latestUnitId = getLastUnitId()

        wifiManager = applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager

        // The result of the request arrives in onRequestPermissionsResult, which may start
        // unconfigured-unit discovery.
        checkPermissions()

        // These objects are dereferenced with !! in onResume and onPause, so they have to exist
        // before the first onResume.
        subscriptions = CompositeDisposable()
        rxUnitDiscovery = UnitDiscover()
        rxUnitRediscovery = UnitRediscover()
    }

    private fun checkWiFiOn() {
        Log.d(TAG, "checkWiFiOn")

        wifiManager?.let {
            if (!it.isWifiEnabled) {
                // The action turns wifi on and then restarts discovery so that units on the newly
                // joined network can be found.
                val snackbar = Snackbar.make(findViewById(R.id.device_list),
                        getString(R.string.select_unit_trying_to_connect_to_edge_nq),
                        Snackbar.LENGTH_LONG)
                snackbar.setAction(getString(R.string.network_turn_on_wifi)) {
                    wifiManager!!.setWifiEnabled(true)
                    startDiscovery()
                }
                snackbar.show()
            }
        }
    }

    private fun checkBluetoothOn() {
        Log.d(TAG, "checkBluetoothOn")

        val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        // Shown only when Edge A units are supported; the action enables the adapter and restarts
        // discovery.
        if (!bluetoothAdapter.isEnabled) {
            val snackbar = Snackbar.make(findViewById(R.id.device_list),
                    getString(R.string.select_unit_trying_to_connect_to_edge_a),
                    Snackbar.LENGTH_LONG)
            snackbar.setAction(getString(R.string.select_unit_turn_bluetooth_on)) {
                bluetoothAdapter.enable()
                startDiscovery()
            }
            snackbar.show()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu) : Boolean {
        menuInflater.inflate(R.menu.unit_select, menu)
        return true
    }

    private fun onItemSelected(unit: Unit) {
        // Proceed to the connection activity for the selected unit
        Log.d(TAG, "onItemSelected")
        val intent = Intent(this, ConnectUnitActivity::class.java)
        // The unit travels to ConnectUnitActivity as the "edgeUnit" extra; finish() keeps this
        // screen out of the back stack.
        intent.putExtra("edgeUnit", unit)
        intent.putExtra("hideConnectUnitImage", true)
        startActivity(intent)
        finish()
    }

    override fun onResume() {
        Log.d(TAG, "onResume")

        super.onResume()

        val debugModeText = findViewById<TextView>(R.id.unit_select_debug_mode_text)
        // The debug label is refreshed on every resume so a change to the preference made
        // elsewhere shows up on return.
        debugModeText.visibility = if (EdgeApplication.prefs.debugMode) View.VISIBLE else View.GONE

        startRediscovery()
        startDiscovery()
        startUnconfiguredUnitDiscovery()

        // Each start here has a matching stop in onPause.
        registerReceiver(newUnitReceiver, IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION))
    }

    override fun onPause() {
        Log.d(TAG, "onPause")

        // Stopping discovery here keeps it from updating the views while the activity is not in
        // front.
        stopDNSSDiscovery()

        stopUnconfiguredUnitDiscovery()

        unregisterReceiver(newUnitReceiver)

        subscriptions!!.clear()

        super.onPause()
    }

    /**
     * Adds the discovered unit to the [SelectUnitAdapter] and hides the loading spinners
     */
    private fun handleNewUnitFound(unit: Unit, callingFunction: String) {
        // A unit has arrived, so the pending empty-view timer must not fire.
        timeoutDisposable?.dispose()

        // callingFunction is used only in this log line, to tell discovery from rediscovery.
        Log.d(TAG, "ADD (via $callingFunction) name=${unit.name}")

        val pagerAdapter = findViewById<ViewPager>(R.id.unit_select_pager).adapter as SelectUnitAdapter
        pagerAdapter.addNonrepeated(unit)

        findViewById<ProgressBar>(R.id.unit_select_loading).visibility = View.GONE

        findViewById<TextView>(R.id.select_unit_empty_text).visibility = View.GONE

        findViewById<ProgressBar>(R.id.unit_select_searching).visibility = View.GONE

        findViewById<ViewPager>(R.id.unit_select_pager).visibility = View.VISIBLE
        findViewById<CircleIndicator>(R.id.unit_select_pageindicator).visibility = View.VISIBLE
    }

    /**
     * Starts the unit discovery via [rxUnitDiscovery].
     *
     * [timeoutDisposable] shows the empty view if no unit has been found after 5 seconds.
     * Every unit found is passed to [handleNewUnitFound]; on error the discovery is restarted.
     */
    private fun startDiscovery() {
        Log.d(TAG, "startDiscovery")

        // The error path sets discoveryError before calling back in, so a retry does not repeat
        // the snackbars or reset the views.
        if(discoveryError == false) {
            checkWiFiOn()

            if (EdgeApplication.edgeASupported) { checkBluetoothOn() }

            findViewById<TextView>(R.id.select_unit_empty_text).visibility = View.GONE

            findViewById<ProgressBar>(R.id.unit_select_searching).visibility = View.GONE
        }

        discoveryError = false

        // Ending the previous run keeps a restart from leaving two discovery streams feeding the
        // adapter.
        discoveryDisposable?.dispose()

        // Example: started at t=0 with no unit by t=5 s, the empty text and searching spinner are
        // shown and a no-device event is logged; a unit reported at t=2 s disposes this timer
        // first.
        timeoutDisposable = Observable.timer(5, TimeUnit.SECONDS).
                observeOn(AndroidSchedulers.mainThread()).subscribe(
                        { (findViewById<ViewPager>(R.id.unit_select_pager).adapter as SelectUnitAdapter).let { adapter ->
                            if(adapter.count==0) { // showEmpty only if no unit has been discovered before
                                showEmptyView()

                                // Show progress bar again
                                findViewById<ProgressBar>(R.id.unit_select_searching).visibility = View.VISIBLE

                                AnalyticsHelper.getInstance().logEvent(AnalyticsEventType.NO_DEVICE_DETECTED, true)
                            }
                        }
                        },
                        {
                            Log.crashLog(TAG, "** onError (startDiscovery/timer) **")
                        }
                )

        // Subscription waits 500 ms; each unit is handled on the main thread, an error restarts
        // the whole run through startDiscovery, and completion with an empty adapter shows the
        // empty view.
        discoveryDisposable = rxUnitDiscovery!!.discoverServices(applicationContext)
                .subscribeOn(Schedulers.io()) // on asynch thread
                .observeOn(AndroidSchedulers.mainThread()) // for rebinding (updating the view) on main thread
                .delaySubscription(500, TimeUnit.MILLISECONDS) // Delay subscription by half a second
                .subscribe(
                    { unit ->
                        handleNewUnitFound(unit, "Discovery")
                    },
                    { error ->
                        Log.logThrowable(error)
                        Log.d(TAG, "discoverServices OnError - restarting")

                        discoveryError = true

                        startDiscovery()
                    },
                    {
                        Log.d(TAG, "discoverServices OnCompleted")

                        (findViewById<ViewPager>(R.id.unit_select_pager).adapter as SelectUnitAdapter).let { adapter ->
                            if(adapter.count==0) { // showEmpty only if no unit has been discovered before
                                showEmptyView()
                            }
                        }
                    } )
    }

    /**
     * Subscribes to [rxUnitRediscovery] and calls [handleNewUnitFound] on the main thread for every re-discovered unit
     */
    private fun startRediscovery() {
        Log.d(TAG, "startRediscovery")

        // Units are delivered on the main thread because handleNewUnitFound touches views.
        val disposable = rxUnitRediscovery!!.unitFoundBehaviorSubject
                // switch to a background thread
                .subscribeOn(Schedulers.io())
                // update on the main thread
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { unit -> handleNewUnitFound(unit, "Rediscovery") },
                        { error ->
                            Log.logThrowable(error)
                        }
                )
        // Kept in subscriptions so onPause can end it with clear().
        subscriptions!!.add(disposable)
    }

    /**
     * Hides the pager, its page indicator and the loading indicator and shows the empty text
     */
    private fun showEmptyView() {
        // Unlike the timer path, this does not change the searching spinner, so the completion
        // path leaves it as it was.
        Log.d(TAG, "showEmptyView")

        findViewById<ViewPager>(R.id.unit_select_pager).visibility = View.GONE
        findViewById<CircleIndicator>(R.id.unit_select_pageindicator).visibility = View.GONE

        findViewById<TextView>(R.id.select_unit_empty_text).visibility = View.VISIBLE

        findViewById<ProgressBar>(R.id.unit_select_loading).visibility = View.GONE
    }

    /**
     * Disposes [discoveryDisposable] and [timeoutDisposable]
     */
    private fun stopDNSSDiscovery() {
        Log.d(TAG, "stopDNSSDiscovery")

        // The fields are also set to null, so a later dispose call on them does nothing.
        discoveryDisposable?.dispose()
        if(timeoutDisposable!=null) timeoutDisposable?.dispose()
        discoveryDisposable = null
        timeoutDisposable = null
    }

    /*
     * Listens on the rx bus for intents of unconfigured units and offers to start their setup.
     * Also starts a wifi scan at every WIFI_SCAN_INTERVAL.
     */
    @SuppressLint("MissingPermission")
    private fun startUnconfiguredUnitDiscovery() {
        Log.d(TAG, "startUnconfiguredUnitDiscovery")
        // A second start (permission result, then onResume) ends the first one's streams.
        stopUnconfiguredUnitDiscovery()

        // Only Intent objects on the bus are handled; each one shows an indefinite snackbar whose
        // action launches that Intent in a new task and closes this screen.
        unconfiguredUnitDiscoveryDisposable = EdgeApplication.rxBus.toObservable()
                .filter { o -> o is Intent}
                .cast(Intent::class.java)
                .subscribe(
                        { intent ->
                            val snackbar = Snackbar.make(findViewById(R.id.device_list),
                                    getString(R.string.select_unit_new_device_found),
                                    Snackbar.LENGTH_INDEFINITE)
                            snackbar.setAction(getString(R.string.select_unit_setup)) {
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                startActivity(intent)
                                finish()
                            }
                            snackbar.show()
                            wifiScanDisposable?.let { it.dispose() }
                        },
                        { error ->
                            Log.logThrowable(error)
                        } )

        // Interval emits first after one full period, so on Android 9 and later the first scan
        // starts 30 seconds after resume; startScan is called on the main thread.
        wifiScanDisposable = Observable.interval(WIFI_SCAN_INTERVAL, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe( { Log.d(TAG, "StartScan")
                    wifiManager?.let { it.startScan() }
                },
                        { error ->
                            Log.logThrowable(error)
                        } )
    }

    /**
     * Disposes [unconfiguredUnitDiscoveryDisposable] and [wifiScanDisposable]
     */
    private fun stopUnconfiguredUnitDiscovery() {
        Log.d(TAG, "stopUnconfiguredUnitDiscovery")

        // Both are disposed but kept, so calling this again, as onPause and
        // startUnconfiguredUnitDiscovery both do, is harmless.
        unconfiguredUnitDiscoveryDisposable?.dispose()
        wifiScanDisposable?.dispose()
    }

    override fun attachBaseContext(newBase: Context?) {
        // A null base context is passed on unchanged; otherwise it is wrapped by ViewPump.
        super.attachBaseContext(newBase?.let { ViewPumpContextWrapper.wrap(it) })
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String?>, grantResults: IntArray) {
        // The permissions array can be empty, so the first entry is read only when present.
        Log.d(TAG, "OnRequestPermission = " + if (permissions.isNotEmpty()) permissions[0] else "")
        if (requestCode == REQUEST_ACCESS_COARSE) {
            Log.d(TAG, "Request access coarse")

            // grantResults is empty when the request was interrupted, which is treated like a
            // denial.
            if (grantResults.size != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) startUnconfiguredUnitDiscovery()
            else {
                Log.d(TAG, "Result not ok")
                // The snackbar is attached to the parent of the device list layout.
                Snackbar.make(findViewById<ConstraintLayout>(R.id.device_list).parent as View, R.string.network_permission_needed, Snackbar.LENGTH_LONG).show()
            }
        }
        else super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * Requests the coarse location permission if it has not been granted yet
     */
    private fun checkPermissions() : Boolean {
        // Returns true when the permission is already held; otherwise it starts the request and
        // returns false before any answer arrives.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    arrayOf(android.Manifest.permission.ACCESS_COARSE_LOCATION),
                    REQUEST_ACCESS_COARSE)
            return false
        }

        return true
    }

    private fun getLastUnitId() : String? {
        // Reads "unitId" from this activity's own private preferences and returns null when it was
        // never stored.
        return getPreferences(Context.MODE_PRIVATE).getString("unitId", null)
    }
}
