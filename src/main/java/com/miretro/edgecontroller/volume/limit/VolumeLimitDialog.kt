/*
 * Shows a dialog with a slider and a percent label for the volume limit, backed by a view model
 * taken from the fragment's ViewModel store. The dialog first shows the stored preference, then
 * follows the view model's behavior subject, so every value it emits redraws both views. Save asks
 * the view model to store and send the current value; Cancel and any dismissal clear the
 * subscription. The views must be found before the first display update and the subscription,
 * since both write to them.
 */
package com.miretro.edgecontroller.volume.limit

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.widget.SeekBar
import android.widget.TextView

import androidx.databinding.DataBindingUtil
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProviders

import com.miretro.edgecontroller.EdgeApplication
import com.miretro.edgecontroller.R
import com.miretro.edgecontroller.databinding.FragmentVolumeLimitBinding
import com.miretro.edgecontroller.utils.Log

import io.reactivex.disposables.CompositeDisposable

/**
 * Dialog for volume limiting settings
 */
class VolumeLimitDialog : DialogFragment() {

    private val TAG = "VLD"

    private lateinit var viewModel: IVolumeLimit.ViewModel

    private lateinit var volumeLimitPercentText: TextView
    private lateinit var seekBar: SeekBar

    private var compositeDisposable = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        Log.d(TAG, "onCreate")
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogTheme)
        // Scoped to this fragment, so the same instance survives configuration changes; the cast
        // in onCreateDialog relies on it being VolumeLimitViewModelImpl.
        viewModel = ViewModelProviders.of(this).get(VolumeLimitViewModelImpl::class
            .java)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        Log.d(TAG, "onCreateDialog")
        val builder = AlertDialog.Builder(activity!!)
        val binding: FragmentVolumeLimitBinding = DataBindingUtil.inflate(
            activity!!.layoutInflater, R.layout.fragment_volume_limit, null, false)
        binding.viewModel = viewModel

        builder.setPositiveButton(getString(R.string.button_save)) {
            d, _ ->
            viewModel.setVolumeLimit()
            d.dismiss()
        }
        builder.setNegativeButton(getString(R.string.button_cancel)) {
            d, _ ->
            compositeDisposable.clear()
            d.dismiss()
        }

        builder.setView(binding.root)
        volumeLimitPercentText = binding.root.findViewById(R.id.volume_limit_percent_text)
        seekBar = binding.root.findViewById(R.id.volume_limit_slider)
        updateDisplay(EdgeApplication.prefs.volumeLimitPercent)

        compositeDisposable.add(
            (viewModel as VolumeLimitViewModelImpl).volumeLimitPercentBehaviorSubject.subscribe {
                // The subject replays its latest value on subscribe, so this also redraws once
                // right away.
                newPercent ->
                updateDisplay(newPercent)
            })
        return builder.create()
    }

    private fun updateDisplay(percent: Int?) {
        volumeLimitPercentText.text = getString(R.string.settings_volume_limit_percent, percent)
        // A null percent puts the slider at full, 100.
        seekBar.progress = percent ?: 100
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        compositeDisposable.clear()
    }
}
