/*
 * Turns volume button steps into ControlPoint calls and publishes the device's volume readings. On
 * creation, if a control point exists, it subscribes to volume updates and pushes each reading
 * into volumeBehaviorSubject. When the connection is SMoIP it first runs a one-off query. Adjust
 * calls are throttled: the first call posts a runnable to run after 200 ms, and later calls inside
 * that window only change the direction. When the runnable fires it logs an analytics event and
 * sends one step in the latest direction. onCleared drops the subscriptions and any pending step.
 */
package com.miretro.edgecontroller.volume.adjust

import android.os.Handler

import androidx.lifecycle.ViewModel

import com.miretro.edgecontroller.analytics.AnalyticsHelper
import com.miretro.edgecontroller.analytics.model.AnalyticsEventType
import com.miretro.edgecontroller.controlpoint.ControlPoint
import com.miretro.edgecontroller.controlpoint.SMoIPControlPoint
import com.miretro.edgecontroller.utils.Log

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.BehaviorSubject

class VolumeAdjustViewModelImpl : ViewModel(), IVolumeAdjust.ViewModel {

    private val TAG = "VAVM"

    /**
     * Starting at 0 gives subscribers a value before any reading arrives, and the subject holds
     * only the latest one.
     */
    val volumeBehaviorSubject: BehaviorSubject<Int> = BehaviorSubject.createDefault(0)

    private val compositeDisposable= CompositeDisposable()

    private val handler = Handler()
    private var runnable: Runnable

    private var adjustingUp = false
    private var throttling = false

    /*****************************************************************
     * UI realted
     ****************************************************************/

    init {
        Log.d(TAG, "init")

        // If no control point exists at creation, nothing is subscribed and nothing in this class
        // subscribes later, so the subject stays at 0.
        if (ControlPoint.getInstance() != null) {
            // If SMoIP is the connection, query once before subscribing
            //
            if (ControlPoint.getInstance() is SMoIPControlPoint) {
                compositeDisposable.add(getVolumeDisposable())
            }

            compositeDisposable.add(volumeDisposable())
        }

        runnable = Runnable {

            AnalyticsHelper.getInstance().logEvent(
                AnalyticsEventType.VOLUME_CHANGE_BUTTON,
                true
            )

            // Cleared before sending, so the next volumeAdjust call opens a new 200 ms window.
            throttling = false
            if(ControlPoint.getInstance() != null) {
                // The step is relative, ±1. For example, pressing up, down, down within 200 ms
                // sends a single -1.
                val disposable = ControlPoint.getInstance()
                    .setVolume(if (!adjustingUp) -1 else 1)
                    .subscribe(
                        {
                        },
                        { throwable ->
                            Log.logThrowable(throwable)
                        })
                compositeDisposable.add(disposable)
            }
        }
    }

    /*****************************************************************
     * From UI
     ****************************************************************/

    override fun volumeAdjust(up: Boolean) {
        Log.d(TAG, "volumeAdjust (" + (if (up) "up" else "down") + ")")

        adjustingUp = up

        // Inside the window only the direction is updated and no extra step is queued, so several
        // presses within 200 ms produce one step.
        if (throttling) {
            return
        }

        handler.removeCallbacks(runnable)
        throttling = true
        handler.postDelayed(runnable, 200)
    }

    /*****************************************************************
     *  from Control Point
     ****************************************************************/

    private fun volumeDisposable(): Disposable {
        return ControlPoint.getInstance()
            .subscribeToVolume()
            .subscribe(
                { volume ->
                    volumeBehaviorSubject.onNext(volume)
                    Log.d(TAG, "RX(1): volume=" + volume)
                },
                {
                    Log.crashLog(TAG, "** onError (subscribeToVolume) **")
                })
    }

    private fun getVolumeDisposable(): Disposable {
        return ControlPoint.getInstance()
            .getVolume()
            .subscribe(
                { volume ->
                    volumeBehaviorSubject.onNext(volume)
                    Log.d(TAG, "RX(2): volume=" + volume)
                },
                {
                    Log.crashLog(TAG, "** onError (getVolume) **")
                })
    }

    override fun onCleared() {
        Log.d(TAG,"onCleared")

        // Disposes both volume subscriptions and any setVolume call still in progress. The next
        // line then cancels a step that has not yet been sent.
        compositeDisposable.clear()
        handler.removeCallbacks(runnable)
    }
}
