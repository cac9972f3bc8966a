package com.miretro.edgecontroller.volume.limit

import androidx.lifecycle.ViewModel

import com.miretro.edgecontroller.EdgeApplication
import com.miretro.edgecontroller.controlpoint.ControlPoint
import com.miretro.edgecontroller.utils.Log

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.BehaviorSubject

/**
 * Implementation of interface for volume limit ViewModel
 */
class VolumeLimitViewModelImpl : ViewModel(), IVolumeLimit.ViewModel {
    private val TAG = "VLVM"

    val volumeLimitPercentBehaviorSubject: BehaviorSubject<Int> =
        BehaviorSubject.createDefault(EdgeApplication.prefs.volumeLimitPercent)

    private val compositeDisposable = CompositeDisposable()

    init {
        Log.d(TAG, "init")
        // Subscribed at creation, so device updates are cached even before the dialog subscribes.
        subscribeToVolumeLimitPercentUpdates()
    }

    /**
     * Prefs and subject are written together so both hold the same value.
     */
    private fun writeVolumeLimitPercent(percent: Int) {
        EdgeApplication.prefs.volumeLimitPercent = percent
        volumeLimitPercentBehaviorSubject.onNext(percent)
    }

    override fun onVolumeLimitSliderChanged(progress: Int
    ) {
        Log.d(TAG, "onVolumeLimitSliderChanged $progress")
        // Clamps to at least 1, e.g. progress 0 is stored as 1; higher values pass unchanged.
        writeVolumeLimitPercent(if (progress < 1) 1
        else progress)
    }

    override fun subscribeToVolumeLimitPercentUpdates() {
        Log.d(TAG, "subscribeToVolumeLimitPercentUpdates")
        compositeDisposable.add(ControlPoint.getInstance().volumeLimitPercent
            .subscribe({ percent ->
                Log.d(TAG, "volumeLimitPercentBehaviorSubject(1) $percent")
                // update local cached values to volume limiting for dialog use, from any ControlPoint
                if (percent >= 0) {
                    // Negative values from this stream are skipped.
                    writeVolumeLimitPercent(percent)
                }
            },
                { throwable -> Log.logThrowable(throwable) }))
        // Values from this stream are written without the non-negative check.
        compositeDisposable.add(ControlPoint.getInstance().subscribeToVolumeLimitPercent()
            .subscribe({ percent ->
                Log.d(TAG, "volumeLimitPercentBehaviorSubject(2) $percent")
                // update local cached values to volume limiting for dialog use, from any ControlPoint
                writeVolumeLimitPercent(percent)
            }, { throwable -> Log.logThrowable(throwable) }))
    }

    override fun setVolumeLimit() {
        val percent = volumeLimitPercentBehaviorSubject.value
        Log.d(TAG, "setVolumeLimitPercent $percent")
        EdgeApplication.prefs.volumeLimitPercent = percent!!
        // Not kept in compositeDisposable: the dialog closes right after Save, and onCleared must
        // not dispose the pending request.
        ControlPoint.getInstance().setVolumeLimitPercent(percent).subscribe({ }, { throwable -> Log.logThrowable(throwable) })
    }

    override fun onCleared() {
        Log.d(TAG, "onCleared")
        compositeDisposable.clear()
    }

}
