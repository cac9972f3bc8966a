/*
 * Shows the current volume as text and a progress bar in a frameless dialog and lets the hardware
 * volume keys step it. The view model comes from the fragment's ViewModel provider. The first step
 * is fired from the "up" argument only on a fresh creation. The display is redrawn from the view
 * model's volume subject on the main thread. Each volume key press restarts a 2-second timer that
 * dismisses the dialog when it fires, and the timer is stopped on pause and restarted on resume.
 */
package com.miretro.edgecontroller.volume.adjust

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.os.Handler
import android.view.KeyEvent
import android.widget.ProgressBar
import android.widget.TextView

import androidx.databinding.DataBindingUtil
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProviders

import com.miretro.edgecontroller.R
import com.miretro.edgecontroller.databinding.FragmentVolumeAdjustBinding
import com.miretro.edgecontroller.utils.Log

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

class VolumeAdjustDialog : DialogFragment() {

    private lateinit var volumeText: TextView
    private lateinit var progressBar: ProgressBar

    private lateinit var viewModel: IVolumeAdjust.ViewModel

    private val handler = Handler()
    private lateinit var runnable: Runnable

    private val compositeDisposable= CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        Log.d(TAG, "onCreate")

        super.onCreate(savedInstanceState)

        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.DialogTheme)

        // Scoping the view model to this fragment keeps it across configuration changes, so a
        // pending throttled step and its volume subscriptions carry over.
        viewModel = ViewModelProviders.of(this).get(VolumeAdjustViewModelImpl::class.java)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        Log.d(TAG, "onCreateDialog")

        val binding: FragmentVolumeAdjustBinding = DataBindingUtil.inflate(activity!!.layoutInflater, R.layout.fragment_volume_adjust, null, false)
        binding.viewModel = viewModel

        val builder = AlertDialog.Builder(activity)
        builder.setView(binding.root)

        volumeText = binding.root.findViewById(R.id.volume_adjust_text)
        progressBar = binding.root.findViewById(R.id.volume_adjust_slider)

        // A non-null saved state means the dialog is being re-created, so the initial step is not
        // sent a second time. On first creation the arguments must be present, or the !! throws,
        // and a missing "up" key reads as false, which gives a down step.
        if (savedInstanceState == null) {
            val up = arguments!!.getBoolean("up")
            viewModel.volumeAdjust(up)
        }

        // The cast is needed because the interface exposes no volume stream. The BehaviorSubject
        // replays its latest value, which is 0 before any reading arrives, so the text and bar are
        // filled as soon as the subscription starts.
        compositeDisposable.add(
            (viewModel as VolumeAdjustViewModelImpl).volumeBehaviorSubject
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {
                        volume -> updateDisplay(volume)
                    },
                    {
                        throwable -> Log.logThrowable(throwable)
                    }))

        val dialog = builder.create()
        dialog.setOnKeyListener { _, keyCode, event -> onKey(keyCode, event) }

        // The runnable is built here because it needs the dialog, and startTimer relies on it
        // already being assigned.
        runnable = Runnable {
            Log.d(TAG, "TIMEOUT")

            if (dialog.isShowing) {
                dialog.dismiss()
            }
        }

        startTimer()

        return dialog
    }

    private fun onKey(keyCode: Int, event: KeyEvent): Boolean {
        if (event.action == KeyEvent.ACTION_DOWN) {
            Log.d(TAG, "  onKey keyCode" + keyCode + " " + event)
            if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                // Volume up maps to true and volume down to false.
                viewModel.volumeAdjust(keyCode != KeyEvent.KEYCODE_VOLUME_DOWN)
                startTimer()
            }
        }

        // Returning true consumes every key event, including key-up events and keys other than
        // volume, so they get no default dialog handling.
        return true
    }

    override fun onPause() {
        super.onPause()
        stopTimer()
    }

    override fun onResume() {
        super.onResume()
        startTimer()
    }

    override fun onDestroy() {
        compositeDisposable.clear()
        super.onDestroy()
    }

    /*****************************************************************
     * App
     ****************************************************************/

    private fun startTimer() {
        // Removing the pending runnable first keeps only one timeout queued. For example, presses
        // at 0 ms and 1500 ms dismiss the dialog at 3500 ms, not at 2000 ms.
        stopTimer()
        handler.postDelayed(runnable, DIALOG_TIMEOUT)
    }

    private fun stopTimer() {
        handler.removeCallbacks(runnable)
    }

    private fun updateDisplay(percent: Int) {
        Log.d(TAG, "updateDisplay " + percent)
        // The same percent fills the string's format argument and the bar's progress.
        volumeText.text = getString(R.string.settings_volume_limit_percent, percent)
        progressBar.progress = percent
    }

    companion object {
        private const val TAG = "VAD"

        private const val DIALOG_TIMEOUT = 2000L // (ms)
    }
}
