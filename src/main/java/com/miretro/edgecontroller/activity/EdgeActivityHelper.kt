/*
 * Base activity that ties each screen's lifecycle to the shared ControlPoint connection. On resume
 * it watches for Wi-Fi loss and follows control point connection events; once connected, it
 * subscribes to power, standby, system info and update streams and republishes their values
 * through BehaviorSubjects for subclasses. On pause it disposes all of this, so subscriptions live
 * only while the activity is in the foreground. Losing Wi-Fi, a power OFF report, or a closed or
 * failed connection hands over to ConnectivityCheckActivity or ReconnectUnitActivity and finishes
 * this screen, and an ongoing unit update hands over to UpgradeUnitActivity.
 */
package com.miretro.edgecontroller.activity

import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Bundle
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem

import androidx.appcompat.app.AlertDialog

import com.miretro.edgecontroller.EdgeApplication
import com.miretro.edgecontroller.R
import com.miretro.edgecontroller.about.AboutActivity
import com.miretro.edgecontroller.connection.ConnectivityCheckActivity
import com.miretro.edgecontroller.connection.ReconnectUnitActivity
import com.miretro.edgecontroller.controlpoint.CambridgeAudioControlPoint
import com.miretro.edgecontroller.controlpoint.ControlPoint
import com.miretro.edgecontroller.controlpoint.SMoIPControlPoint
import com.miretro.edgecontroller.model.PowerState
import com.miretro.edgecontroller.model.Unit
import com.miretro.edgecontroller.service.SMoIPUpgradeService
import com.miretro.edgecontroller.smoip.model.SystemPower
import com.miretro.edgecontroller.smoip.model.WifiInfo
import com.miretro.edgecontroller.utils.Log
import com.miretro.edgecontroller.utils.Utils
import com.miretro.edgecontroller.volume.adjust.VolumeAdjustDialog
import com.github.pwittchen.reactivenetwork.library.rx2.ReactiveNetwork
import com.google.firebase.crashlytics.FirebaseCrashlytics

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject

abstract class EdgeActivityHelper : EdgeAppCompatActivity() {

    private val TAG = "EAH"

    protected var unit: Unit? = null
    /**
     * Holds every control point subscription, including the connection events one; it is cleared
     * in onPause and also when an update starts.
     */
    private val subscriptions = CompositeDisposable()
    /**
     * Holds only the network connectivity watcher added in onResume; it is cleared in onPause.
     */
    private val disposables = CompositeDisposable()
    /**
     * Set from the zone state stream, which exists only for SMoIP control points, and read by
     * onKeyDown to decide whether volume keys open the volume dialog.
     */
    private var preAmpMode = false
    /**
     * Latches after the first startReconnectUnitActivity call, so a power OFF report followed by a
     * DISCONNECTED event launches the reconnect screen once; reset in onResume.
     */
    private var reconnectUnitRequested = false
    private var controlPointEventsDisposable: Disposable? = null
    /**
     * Starts at OFF until the unit reports its power state; togglePowerState reads the latest
     * value from it.
     */
    val powerStateBehaviorSubject: BehaviorSubject<PowerState> = BehaviorSubject.createDefault(PowerState.OFF)
    val unitId: BehaviorSubject<String> = BehaviorSubject.createDefault("")
    val versions: BehaviorSubject<Map<String, String>> = BehaviorSubject.create()
    val timeZone: BehaviorSubject<String> = BehaviorSubject.createDefault("")
    /**
     * Has no default, so its value is null until the first report, and togglePowerState then skips
     * the eco mode confirmation.
     */
    val standbyMode: BehaviorSubject<SystemPower.StandbyMode> = BehaviorSubject.create()
    /**
     * Keeps its previous value when a Wi-Fi report has no name.
     */
    val currentWifi: BehaviorSubject<String> = BehaviorSubject.createDefault("")
    /**
     * When false, subscribeToAll subscribes to nothing, but connectivity and connection events are
     * still watched.
     */
    var allowSubscriptions: Boolean = true
    /**
     * Gates the reconnect screen for a missing control point and for closed or failed connections,
     * but not for power OFF reports.
     */
    var switchActivityOnConnectionFailure: Boolean = true

    /**
     * Passed to Thread.sleep, so it blocks the calling thread for this long before the reconnect
     * screen starts.
     */
    private val UNIT_POWER_OFF_DELAY_MS = 750L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Read once here; it is later sent as a parcelable to the upgrade service and activity.
        unit = EdgeApplication.prefs.unit
    }

    override fun onResume() {
        Log.d(TAG, "onResume")
        // Lets the reconnect screen be launched again after this activity returns to the
        // foreground.
        reconnectUnitRequested = false
        // Reacts only to Wi-Fi reaching DISCONNECTED, or to Wi-Fi gone (no network, or mobile
        // data), then hands over to ConnectivityCheckActivity.
        disposables.add(ReactiveNetwork
                .observeNetworkConnectivity(this@EdgeActivityHelper)
                .filter { it.type() != ConnectivityManager.TYPE_WIFI || it.state() == NetworkInfo.State.DISCONNECTED }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ connectivity -> 
                    Log.d(TAG, "observeNetworkConnectivity - Wifi DISCONNECTED")
                    startConnectivityCheckActivity()
                }) { throwable -> 
                    Log.crashLog(TAG, "** onError (observeNetworkConnectivity) **")
                })

        // Without a control point instance there is nothing to subscribe to, so the reconnect
        // screen opens with no delay.
        if (ControlPoint.getInstance() == null) {
            if (switchActivityOnConnectionFailure) {
                startReconnectUnitActivity(0)
            }
        } else {
            // When not yet connected, subscribeToAll runs later through the CONNECTED event and
            // onConnectionOpen.
            if (ControlPoint.getInstance().isConnected) {
                subscribeToAll()
            } else {
                Log.d(TAG, "reconnect")
                ControlPoint.getInstance().reconnect()
            }
            // The events subscription goes into subscriptions, so onPause and an update start both
            // dispose it.
            subscriptions.add(getControlPointEventsDisposable())
        }

        // Marked false again in onPause.
        Utils.setActivityInForeground(this@EdgeActivityHelper, this.javaClass, true)
        super.onResume()
    }

    private fun subscribeToAll() {
        Log.d(TAG, "subscribeToAll")
        if (allowSubscriptions) {
            subscribeToSystemUpdate()
            subscribeToSystemInfo()
            subscribeToPowerState()
            // For other control point types preAmpMode stays false.
            if (ControlPoint.getInstance() is SMoIPControlPoint) {
                subscriptions.add(zoneStateDisposable())
            }
        } else {
            Log.d(TAG, "  NOT SUBSCRIBING")
        }
    }

    override fun onPause() {
        unsubscribeToControlPointEvents()
        // clear disposes the contents but leaves the container usable, so the next onResume can
        // add to it again.
        subscriptions.clear()
        disposables.clear()
        Utils.setActivityInForeground(this@EdgeActivityHelper, this.javaClass, false)
        super.onPause()
    }

    private fun startConnectivityCheckActivity() {
        Log.d(TAG, "startConnectivityCheckActivity")
        val intent = Intent(this@EdgeActivityHelper, ConnectivityCheckActivity::class.java)
        // The new activity is started before this one finishes, so this screen leaves the back
        // stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
        finish()
    }

    private fun startReconnectUnitActivity(delayMilliSeconds: Long) {
        Log.d(TAG, "startReconnectUnitActivity delay=$delayMilliSeconds")
        if (!reconnectUnitRequested) {
            // With a delay of 0, as from onResume, there is no wait.
            Thread.sleep(delayMilliSeconds)

            val intent = Intent(this@EdgeActivityHelper, ReconnectUnitActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
            finish()
        }
        // Set even when the launch was skipped; it stays true until the next onResume.
        reconnectUnitRequested = true
    }

    private fun zoneStateDisposable(): Disposable {
        return (ControlPoint.getInstance() as SMoIPControlPoint).zoneStateObservable()
                .subscribe({ state ->
                    preAmpMode = state.preampMode
                }) { throwable ->
                    Log.crashLog(TAG, "** onError zoneStateObservable **")
                }
    }

    private fun subscribeToPowerState() {
        Log.d(TAG, "subscribeToPowerState")
        subscriptions.add(ControlPoint.getInstance()
                .subscribeToPowerState()
                .subscribe({ powerState: PowerState? ->
                    Log.d(TAG, "powerState $powerState")
                    // Published before the OFF check, so observers also see the OFF state.
                    powerStateBehaviorSubject.onNext(powerState)
                    if (powerState == PowerState.OFF) {
                        // For example, an OFF report blocks for 750 ms, then opens the reconnect
                        // screen unless one was already requested.
                        startReconnectUnitActivity(UNIT_POWER_OFF_DELAY_MS)
                    }
                }) { throwable: Throwable? -> Log.logThrowable(throwable) })
    }

    private fun subscribeToSystemUpdate() {
        Log.d(TAG, "subscribeToSystemUpdate")
        if (ControlPoint.getInstance() is SMoIPControlPoint) {
            subscriptions.add((ControlPoint.getInstance() as SMoIPControlPoint)
                    .subscribeToSystemUpdate()
                    .subscribe({systemUpdate ->
                        Log.d(TAG, "RX system/update:")
                        Log.d(TAG, "  early_update=" + systemUpdate.earlyUpdate)
                        Log.d(TAG, "  update_available=" + systemUpdate.updateAvailable)
                        Log.d(TAG, "  updating=" + systemUpdate.updating)
                        // Only updating acts here; earlyUpdate and updateAvailable are just
                        // logged.
                        if (systemUpdate.updating) {
                            Log.d(TAG, "Starting UpgradeUnitActivity")
                            // Disposing first stops power and connection handlers from launching
                            // the reconnect screen while the update screen takes over.
                            subscriptions.clear()
                            val bundle = Bundle()
                            // The same bundle, keyed "edgeUnit", goes to both the upgrade service
                            // and the activity.
                            bundle.putParcelable("edgeUnit", unit)
                            val service = Intent(this@EdgeActivityHelper, SMoIPUpgradeService::class.java)
                            service.putExtras(bundle)
                            startService(service)
                            val intent = Intent(this@EdgeActivityHelper, UpgradeUnitActivity::class.java)
                            intent.putExtras(bundle)
                            startActivity(intent)
                            finish()
                        }
                    }) {  throwable: Throwable? -> Log.logThrowable(TAG, "subscribeToSystemUpdate", throwable)})
        }
    }

    private fun subscribeToSystemInfo() {
        Log.d(TAG, "subscribeToSystemInfo")
        subscriptions.add(ControlPoint.getInstance()
                .subscribeToStandbyMode()
                .subscribe({ mode ->
                    standbyMode.onNext(mode)
                }) { throwable -> Log.logThrowable(throwable) })

        if (ControlPoint.getInstance() is SMoIPControlPoint) {
            subscriptions.add((ControlPoint.getInstance() as SMoIPControlPoint)
                    .getCurrentWifi()
                    .onErrorReturn {throwable ->
                        val wifiInfo = WifiInfo()
                        wifiInfo.name = getString(R.string.network_wired)
                        return@onErrorReturn wifiInfo
                    }
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe( { wifiInfo ->
                        if (wifiInfo.name != null) {
                            currentWifi.onNext(wifiInfo.name)
                        }
                    }) { throwable -> Log.logThrowable(throwable) })

            subscriptions.add((ControlPoint.getInstance() as SMoIPControlPoint)
                    .subscribeToSystemInfo()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe( { systemInfo ->
                            unitId.onNext(systemInfo.unitId)
                        versions.onNext(systemInfo.versions)
                        Log.d(TAG, "name=" + systemInfo.getName())
                        // A missing timezone leaves timeZone at its last value.
                        if (Utils.notNull(systemInfo.timezone)) {
                            timeZone.onNext(systemInfo.timezone)
                        }
                    }) { throwable -> Log.logThrowable(throwable) })
        }
    }

    protected fun unsubscribeToControlPointEvents() {
        controlPointEventsDisposable?.dispose()
    }

    protected fun getControlPointEventsDisposable(): Disposable {
        return ControlPoint.getInstance()
                .subscribeToControlPointEvents()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe( { controlPointState ->
                    connectionActionMapper(controlPointState)
                }) { throwable ->
                    Log.logThrowable(throwable)
                }
    }

    /**
     * Maps CONNECTED to subscribing, and DISCONNECTED and FAILURE to the reconnect path; any other
     * state is ignored.
     */
    private fun connectionActionMapper(event: CambridgeAudioControlPoint.ControlPointState) {
        Log.d(TAG, "ControlPointState=$event")
        when(event) {
            CambridgeAudioControlPoint.ControlPointState.CONNECTED -> onConnectionOpen()
            CambridgeAudioControlPoint.ControlPointState.DISCONNECTED -> onConnectionClosed()
            CambridgeAudioControlPoint.ControlPointState.FAILURE -> onConnectionFailure()
            else -> {

            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.navigation_menu, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Logs the chosen item and this activity's toString with the package prefix removed.
        Log.crashLog(TAG, "onOptionsItemSelected ${item.toString()} (${toString().removePrefix("com.miretro.edgecontroller.")})")
        return when (item.itemId) {
            R.id.navigation_menu_item_about -> {
                Log.d(TAG, "  ABOUT")
                startActivity(Intent(this@EdgeActivityHelper, AboutActivity::class.java))
                true
            }
            R.id.navigation_menu_item_standby -> {
                Log.d(TAG, "  STANDBY")
                togglePowerState()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }
    
    private fun reallyTogglePowerState() {
        // The toggle maps ON to OFF and both OFF and NETWORK_STANDBY to ON; a missing value is
        // treated as ON.
        val currentState = powerStateBehaviorSubject.value
        val powerState = if (currentState != null) {
            when (currentState) {
                PowerState.ON -> PowerState.OFF
                PowerState.OFF -> PowerState.ON
                PowerState.NETWORK_STANDBY -> PowerState.ON
            }
        } else {
            PowerState.ON
        }

        Log.d(TAG, "reallyTogglePowerState $currentState -> $powerState")
        subscriptions.add(ControlPoint.getInstance()
                .setPowerState(powerState)
                .retry(5)
                .subscribe( { }) { throwable -> 
                Log.logThrowable(throwable)
                FirebaseCrashlytics.getInstance().recordException(throwable as Throwable)
            })
    }

    private fun togglePowerState() {
        Log.d(TAG, "togglePowerState standbyEnabled=${standbyMode.value}")
        val standbyModeValue = standbyMode.value
        val powerState = powerStateBehaviorSubject.value
        // Only switching off from ON in eco mode needs confirmation; the non-cancelable dialog
        // forces a yes or no, and yes performs the toggle.
        if (standbyModeValue == SystemPower.StandbyMode.ECO_MODE && powerState == PowerState.ON) {
            val builder = AlertDialog.Builder(this@EdgeActivityHelper)
            builder.setTitle(R.string.network_standby_dialog_title)
            builder.setCancelable(false)
            builder.setPositiveButton(R.string.misc_capital_yes) { dialog, _ -> reallyTogglePowerState() }
            builder.setNegativeButton(R.string.misc_capital_no) { dialog, _ -> dialog.dismiss() }
            builder.create().show()
        } else {
            reallyTogglePowerState()
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        Log.d(TAG, "onKeyDown $keyCode")
        // Volume keys are taken over only in preamp mode with a connected control point; otherwise
        // they fall through to the default handling.
        if (preAmpMode) {
            if ((keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) && (ControlPoint.getInstance() != null && ControlPoint.getInstance().isConnected)) {
                val bundle = Bundle()
                // The dialog is told which direction was pressed through the "up" flag.
                bundle.putBoolean("up", keyCode == KeyEvent.KEYCODE_VOLUME_UP)
                val dialog = VolumeAdjustDialog()
                dialog.arguments = bundle
                dialog.show(supportFragmentManager, "VolumeAdjustDialog")
                // Returning true consumes the key, so the system volume is not changed.
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Subclasses may override this; an override that does not call super skips subscribeToAll.
     */
    open protected fun onConnectionOpen() {
        Log.d(TAG, "onConnectionOpen")
        subscribeToAll()
    }

    private fun onConnectionClosed() {
        // Closed and failed connections are handled the same way, after the 750 ms delay.
        if (switchActivityOnConnectionFailure) {
            startReconnectUnitActivity(UNIT_POWER_OFF_DELAY_MS)
        }
    }

    private fun onConnectionFailure() {
        if (switchActivityOnConnectionFailure) {
            startReconnectUnitActivity(UNIT_POWER_OFF_DELAY_MS)
        }
    }
}
