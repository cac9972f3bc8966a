/*
 * Lets the user pick the Wi-Fi network the device should join, as one step of the setup flow. The
 * phone's current network arrives through the fragment arguments and survives recreation through
 * the saved state. While resumed, the fragment watches the control point state and fills the
 * spinner with the networks the device reports, preselecting the phone's own network. The connect
 * button checks for a password and sends the choice through setWifi. Success is reported to
 * mListener, and failure is shown on the password field.
 */
package com.miretro.edgecontroller.setup

import android.net.wifi.WifiInfo
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.Spinner
import android.widget.Toast

import androidx.appcompat.widget.AppCompatButton

import com.miretro.edgecontroller.EdgeApplication
import com.miretro.edgecontroller.R
import com.miretro.edgecontroller.controlpoint.CambridgeAudioControlPoint
import com.miretro.edgecontroller.controlpoint.ControlPoint
import com.miretro.edgecontroller.controlpoint.SMoIPControlPoint
import com.miretro.edgecontroller.smoip.SMoIPException
import com.miretro.edgecontroller.smoip.model.response.SystemNetworkResponse
import com.miretro.edgecontroller.utils.Log
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.jakewharton.rxbinding3.view.clicks

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

class WifiNetworkSetupFragment : SetupFragment() {

    private val TAG = "WIFINSF"

    /**
     * Phone's current network under the key "currentNetwork", used only to preselect the spinner
     * entry; the list callback dereferences it with !!, so it must be set before onResume.
     */
    private var phoneWifi: WifiInfo? = null

    /**
     * Holds the Wi-Fi list subscription and any rescans it starts; clear() in onPause disposes
     * them but leaves the container usable for the next onResume.
     */
    private var wifiDisposable = CompositeDisposable()

    /**
     * Number of extra list subscriptions started because the phone's network was missing; reset on
     * every resume and capped at 2.
     */
    private var wifiScanRetryCount: Int = 0

    companion object {
        fun newInstance(wifiInfo: WifiInfo) =
            WifiNetworkSetupFragment().apply {
                // The key must match the one read in onCreate and written in onSaveInstanceState.
                arguments = Bundle().apply { putParcelable("currentNetwork", wifiInfo) }
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        Log.d(TAG, "onCreate")
        super.onCreate(savedInstanceState)
        phoneWifi = if (savedInstanceState == null)
            // First creation reads the arguments, so the fragment must be built through
            // newInstance or this !! throws.
            arguments!!.getParcelable("currentNetwork")
        else
            savedInstanceState.getParcelable("currentNetwork")
        Log.d(TAG, "phoneWifi=$phoneWifi")
    }

    override fun onSaveInstanceState(outState: Bundle) {
        Log.d(TAG, "onSaveInstanceState")
        super.onSaveInstanceState(outState)
        outState.putParcelable("currentNetwork", phoneWifi)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?): View? {
        Log.d(TAG, "onCreateView")
        return inflater.inflate(R.layout.fragment_network_wifi, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        Log.d(TAG, "onViewCreated")

        super.onViewCreated(view, savedInstanceState)

        val listAdapter = WifiListAdapter(context, ArrayList())
        val wifiListSpinner = requireView().findViewById<Spinner>(R.id.setup_wifi_list_spinner)
        wifiListSpinner.adapter = listAdapter

        // debounce emits only after 300 ms without another click, so a quick double tap sends one
        // request; it emits off the main thread, hence the observeOn before touching views.
        requireView().findViewById<AppCompatButton>(R.id.setup_wifi_connect_button).clicks()
                .debounce(300, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    val selectedWifi =
                        requireView().findViewById<Spinner>(R.id.setup_wifi_list_spinner).selectedItem as com.miretro.edgecontroller.smoip.model.WifiInfo
                    // Only networks whose encryption is "none" may be joined with an empty
                    // password; otherwise the field shows an error and setNetwork is not called.
                    if (selectedWifi.encryption != "none" && (requireView().findViewById<TextInputEditText>(R.id.setup_network_wifi_password_edittext)?.text
                                    ?: "").isEmpty()) {
                        requireView().findViewById<TextInputLayout>(R.id.setup_network_wifi_password_layout).error =
                            getString(R.string.network_please_enter_password)
                        return@subscribe
                    }
                    setNetwork(
                        requireView().findViewById<Spinner>(R.id.setup_wifi_list_spinner).selectedItem as com.miretro.edgecontroller.smoip.model.WifiInfo,
                        requireView().findViewById<TextInputEditText>(R.id.setup_network_wifi_password_edittext).text.toString()
                    )
                }
                ) { Log.logThrowable(it) }
    }

    override fun onResume() {
        Log.d(TAG, "onResume")
        super.onResume()
        wifiScanRetryCount = 0
        // Resubscribes on each resume because onPause disposed the previous subscription.
        wifiDisposable.add(subscribeToWifi())
    }

    override fun onPause() {
        Log.d(TAG, "onPause")
        wifiDisposable.clear()
        super.onPause()
    }

    private fun subscribeToWifi(): Disposable {
        Log.d(TAG, "subscribeToWifi")

        // Obtain the list of Wifi networks detected by the Edge.
        // While not connected, fail after two seconds so that retry() subscribes again.
        return EdgeApplication.controlPointStateSubject
                .flatMap { if (it == CambridgeAudioControlPoint.ControlPointState.CONNECTED) {
                    // The cast assumes the connected control point is an SMoIPControlPoint and
                    // throws otherwise.
                    val controlPoint = ControlPoint.getInstance() as SMoIPControlPoint
                    controlPoint.wifiList.toObservable()
                } else {
                    // With unlimited retry, upstream errors never reach the error callback below;
                    // it fires only if the success handler itself throws.
                    Observable.timer(2, TimeUnit.SECONDS).flatMap {
                        Observable.error<List<com.miretro.edgecontroller.smoip.model.WifiInfo>>(SMoIPException())
                    }
                }
                }
                .doOnError { e -> Log.d(TAG, e.message) }
                .retry()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ wifiInfoList ->
                    val listAdapter = requireView().findViewById<Spinner>(R.id.setup_wifi_list_spinner)?.adapter as WifiListAdapter
                    // Clearing before addAll replaces the previous list rather than appending to
                    // it.
                    listAdapter.clear()
                    listAdapter.addAll(wifiInfoList)
                    // The progress overlay is hidden on the first list received.
                    requireView().findViewById<FrameLayout>(R.id.progress).visibility = View.GONE
                    val pos = getSelectedWifiConnectionFromList(wifiInfoList, phoneWifi!!)
                    if (pos >= 0)
                        requireView().findViewById<Spinner>(R.id.setup_wifi_list_spinner).setSelection(pos)
                    else {
                        Log.d(TAG, "${phoneWifi?.ssid} not found.")
                        // Example: the first miss raises the count from 0 to 1 and subscribes
                        // again, and the second raises it to 2 and subscribes again. After a third
                        // miss the spinner keeps its default selection.
                        if (wifiScanRetryCount < 2) {
                            wifiScanRetryCount += 1
                            Log.d(TAG, "RESCANNING (wifiScanRetryCount=$wifiScanRetryCount)")
                            wifiDisposable.add(subscribeToWifi())
                        }
                    }
                }, {
                    Snackbar.make(requireView(), R.string.message_error_connectivity, Snackbar.LENGTH_LONG)
                            .show()
                    Log.logThrowable(it)
                })
    }

    /**
     * Shows the progress overlay, sends the choice on the io scheduler and handles the reply on
     * the main thread. Only an Error or a SystemNetworkResponse is acted on, and the overlay is
     * hidden only on Error.
     */
    private fun setNetwork(wifi: com.miretro.edgecontroller.smoip.model.WifiInfo, password: String) {
        Log.d(TAG, "setNetwork wifi=${wifi.name}")
        requireView().findViewById<FrameLayout>(R.id.progress).visibility = View.VISIBLE
        val controlPoint = ControlPoint.getInstance() as SMoIPControlPoint
        controlPoint.setWifi(wifi, password)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ result ->
                    when (result) {
                        is com.miretro.edgecontroller.smoip.model.base.Error -> {
                            requireView().findViewById<FrameLayout>(R.id.progress).visibility = View.GONE
                            requireView().findViewById<TextInputLayout>(R.id.setup_network_wifi_password_layout).error =
                                getString(R.string.message_error_setup_invalid_password)
                            // The toast shows the device's message, while the field shows a fixed
                            // invalid-password text.
                            Toast.makeText(requireActivity(), result.message, Toast.LENGTH_LONG).show()
                        }
                        is SystemNetworkResponse -> {
                            Log.d(TAG, "$result")
                            val bundle = Bundle()
                            // Success passes an empty Bundle, and the progress overlay is left
                            // visible.
                            mListener?.onFragmentResultListener(bundle)
                        }
                    }
                }) { Log.logThrowable(it) }
    }

    private fun getSelectedWifiConnectionFromList(wifiInfoList: List<com.miretro.edgecontroller.smoip.model.WifiInfo>, connected: WifiInfo): Int {
        // Android's WifiInfo.getSSID returns a UTF-8 SSID wrapped in double quotes, so the
        // device's name is quoted before comparing. For example, device name HomeNet matches an
        // ssid of "HomeNet" with the quotes included.
        var selectedInfo = wifiInfoList.firstOrNull {
            connected.ssid == "\"${it.name}\""
        }
        // Returns -1 when no name matches. For a list of [Guest, HomeNet] with the phone on
        // HomeNet, the result is 1.
        val index = selectedInfo?.let { wifiInfoList.indexOf(selectedInfo) } ?: -1
        Log.d(TAG, "getSelectedWifiConnectionFromList index=$index wifi=${connected.ssid}")

        return index
    }

}
