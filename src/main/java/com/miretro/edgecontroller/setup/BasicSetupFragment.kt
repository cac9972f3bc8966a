/*
 * Runs the basic setup step for one unit, in which the user edits the unit's name, picks a volume
 * limit on a seek bar and chooses a standby mode. Continue then sends all three values to
 * ControlPoint together. The unit comes in as a Parcelable argument built by newInstance and
 * supplies the default name. View listeners keep volumeLimitPercent and standbyMode current, and
 * onResume also pulls the stored limit from ControlPoint and redraws it. setUnitInfo merges the
 * three writes, retries on failure and reports FRAG_BASIC to mListener when they finish; onPause
 * clears compositeDisposable, and onDestroyView clears viewDisposables.
 */
package com.miretro.edgecontroller.setup

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.SeekBar
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatSpinner
import androidx.core.os.bundleOf

import com.miretro.edgecontroller.R
import com.miretro.edgecontroller.analytics.AnalyticsHelper
import com.miretro.edgecontroller.analytics.model.AnalyticsEventType
import com.miretro.edgecontroller.analytics.model.KeyVal
import com.miretro.edgecontroller.controlpoint.ControlPoint
import com.miretro.edgecontroller.smoip.model.SystemPower
import com.miretro.edgecontroller.utils.Log
import com.jakewharton.rxbinding3.view.clicks
import com.jakewharton.rxbinding3.widget.changeEvents
import com.jakewharton.rxbinding3.widget.itemSelections
import com.jakewharton.rxbinding3.widget.textChanges
import com.jakewharton.rxbinding3.widget.SeekBarProgressChangeEvent
import com.jakewharton.rxbinding3.widget.SeekBarStopChangeEvent

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

class BasicSetupFragment : SetupFragment() {

    companion object {
        /**
         * onCreate reads the unit back from "edgeUnit", so instances must be made through this
         * method.
         */
        fun newInstance(unit: com.miretro.edgecontroller.model.Unit): BasicSetupFragment {
            val args = Bundle()
            args.putParcelable("edgeUnit", unit)
            val basicSetupFragment = BasicSetupFragment()
            basicSetupFragment.arguments = args
            return basicSetupFragment
        }
    }

    /**
     * RxBinding's itemSelections emits the spinner's current position on subscribe, so this is set
     * as soon as the view is created and before Continue can be pressed.
     */
    private lateinit var standbyMode: SystemPower.StandbyMode
    private lateinit var unit: com.miretro.edgecontroller.model.Unit
    private val TAG = "BSF"
    /**
     * Starts at 100 and is replaced by ControlPoint's value in onResume; user drags keep it in
     * 1..100, because 0 is mapped to 1.
     */
    private var volumeLimitPercent = 100
    /**
     * Holds the volume subscription from onResume and every setUnitInfo attempt and retry timer.
     */
    private val compositeDisposable = CompositeDisposable()
    /**
     * Lasts as long as the view: cleared in onDestroyView.
     */
    private val viewDisposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Throws if the arguments lack "edgeUnit".
        val unit = arguments?.getParcelable<com.miretro.edgecontroller.model.Unit>("edgeUnit")
        this.unit = unit!!

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_basic_setup, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val buttonView = requireView().findViewById<AppCompatButton>(R.id.setup_continue_button)

        buttonView.clicks().subscribe() {
            setUnitInfo()
        }

        drawVolumeLimit()

        // On first creation the field starts with the unit's name; after recreation the value
        // saved under "unitName" is restored.
        if (savedInstanceState == null) {
            requireView().findViewById<EditText>(R.id.setup_unit_name_edittext)
                    .setText(unit.name)
        }
        else {
            requireView().findViewById<EditText>(R.id.setup_unit_name_edittext)
                    .setText(savedInstanceState.getString("unitName"))
        }

        // If the user empties the field, it reverts to unit.name after 800 ms with no typing; any
        // non-empty text is left alone.
        viewDisposables.add(requireView().findViewById<EditText>(R.id.setup_unit_name_edittext).textChanges()
                .observeOn(AndroidSchedulers.mainThread())
                .debounce(800, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .filter { it.isEmpty() }
                .subscribe() {
                    requireView().findViewById<EditText>(R.id.setup_unit_name_edittext)
                            .setText(unit.name)
                })

        // changeEvents emits the seek bar's current state on subscribe, and skip(1) drops that
        // initial event.
        requireView().findViewById<SeekBar>(R.id.setup_volume_limit_seekbar).changeEvents()
                .observeOn(AndroidSchedulers.mainThread())
                .skip(1)
                .subscribe() {
                    if (it is SeekBarProgressChangeEvent) {
                        var progress = it.progress
                        // Example: dragging to 0 shows and stores 1%, while dragging to 45 stores
                        // 45, so the limit is never 0.
                        if (progress == 0) {
                            progress = 1
                        }
                        requireView().findViewById<TextView>(R.id.setup_volume_limit_percent_text)
                                .text = getString(R.string.settings_volume_limit_percent, progress)

                        volumeLimitPercent = progress
                    }
                    else if (it is SeekBarStopChangeEvent) {
                        // Logged once per drag, when the thumb is released, with the last stored
                        // percent.
                        AnalyticsHelper.getInstance().logEvent(AnalyticsEventType.INITIAL_VOLUME_LIMIT_CHANGED, true, KeyVal("VolumeChange", volumeLimitPercent.toString()))
                    }
                }

        requireView().findViewById<AppCompatSpinner>(R.id.setup_network_standby_spinner).itemSelections()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe() {
                    // Position 0 maps to NETWORK and 1 to ECO_MODE; any other position falls back
                    // to NETWORK.
                    standbyMode = when(it) {
                        0 -> SystemPower.StandbyMode.NETWORK
                        1 -> SystemPower.StandbyMode.ECO_MODE
                        else -> SystemPower.StandbyMode.NETWORK
                    }
                }
    }

    private fun setUnitInfo() {
        Log.d(TAG, "setUnitInfo")

        // Single.merge subscribes to all three writes and completes only after every one succeeds;
        // the first error ends the merge and goes to the error handler.
        compositeDisposable.add(
            Single.merge(
                ControlPoint.getInstance().setName(
                    requireView().findViewById<EditText>(R.id.setup_unit_name_edittext).text.toString()),
                ControlPoint.getInstance().setStandbyMode(standbyMode),
                ControlPoint.getInstance().setVolumeLimitPercent(volumeLimitPercent)
            ).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(
                    {
                        //Single : ignoring success
                    },
                    {
                        // Any failure sends all three calls again a second later. Each attempt
                        // joins compositeDisposable, so clearing it in onPause ends the cycle.
                        Log.logThrowable(it)
                        Log.d(TAG, "** Error - RETRYING **")
                        compositeDisposable.add(Single.timer(1, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                            .subscribe { _ -> setUnitInfo() })
                    },
                    {
                        // Reached only after all three writes have succeeded; if there is no
                        // listener, neither the analytics event nor the result is sent.
                        if(mListener != null) {
                            AnalyticsHelper.getInstance().logEvent(AnalyticsEventType.BASIC_SETUP, true)
                            mListener?.onFragmentResultListener(bundleOf("fragmentName" to UnitSetupActivity.FRAG_BASIC))
                        }
                    }
                )
        )
    }

    /**
     * Setting progress in code also fires the seek bar listener above, which writes the same value
     * back (or 1 if it was 0).
     */
    private fun drawVolumeLimit() {
        requireView().findViewById<SeekBar>(R.id.setup_volume_limit_seekbar)
            .progress = volumeLimitPercent

        requireView().findViewById<TextView>(R.id.setup_volume_limit_percent_text)
            .text = getString(R.string.settings_volume_limit_percent, volumeLimitPercent)
    }

    override fun onResume() {
        Log.d(TAG, "onResume")
        super.onResume()

        // A new subscription is made on each resume, and each value it delivers replaces the local
        // percent and redraws both widgets.
        compositeDisposable.add(
            ControlPoint.getInstance().getVolumeLimitPercent()
                .subscribe(
                    { volumePercent ->
                        Log.d(TAG, "rx volumeLimitPercentBehaviorSubject=$volumePercent")
                        volumeLimitPercent = volumePercent
                        drawVolumeLimit()
                    },

                    {
                        //Error
                        Log.crashLog(TAG, "** onError (subscribeToVolumeLimitPercent) **")
                    }
                )
        )
    }

    override fun onPause() {
        Log.d(TAG, "onPause")
        super.onPause()

        // Ends the volume subscription, any in-flight write and any pending retry; clear() leaves
        // the container usable on the next resume.
        compositeDisposable.clear()
    }

    override fun onDestroyView() {
        // Cleared before super so the debounced name check cannot fire after the view is gone.
        viewDisposables.clear()
        super.onDestroyView()
    }

}
