/*
 * Holds the unit name for the dialog, starting empty and then updated from the control point's
 * system info. Saving a name stores it in preferences, sends it to the control point and publishes
 * it at once without waiting for the reply.
 */
package com.miretro.edgecontroller.unitname

import androidx.lifecycle.ViewModel

import com.miretro.edgecontroller.EdgeApplication
import com.miretro.edgecontroller.controlpoint.ControlPoint
import com.miretro.edgecontroller.utils.Log

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.BehaviorSubject

class UnitNameViewModelImpl : ViewModel(), IUnitName.ViewModel {

    private val TAG = "UNVM"

    /**
     * The empty default gives subscribers a value before system info arrives.
     */
    override val unitNameBehaviorSubject: BehaviorSubject<String> =
        BehaviorSubject.createDefault("")

    private val compositeDisposable = CompositeDisposable()

    init {
        Log.d(TAG, "init")
        subscribeToSystemInfo()
    }

    private fun subscribeToSystemInfo() {
        Log.d(TAG, "subscribeToSystemInfo")
        compositeDisposable.add(
            ControlPoint.getInstance().systemInfo
                .subscribe(
                    {
                        Log.d(TAG, "systemInfo/name ${it.name}")
                        // Each system info emission replaces the current value, including a name
                        // that was just set locally.
                        unitNameBehaviorSubject.onNext(it.name)
                    },
                    {
                        Log.logThrowable(it)
                    }
                )
        )
    }

    override fun setUnitName(name: String) {
        Log.d(TAG, "setUnitName $name")
        EdgeApplication.prefs.unitName = name
        compositeDisposable.add(
            ControlPoint.getInstance()
                .setName(name)
                .subscribe({ }, { Log.logThrowable(it) })
        )
        // Published immediately, and setName failures are only logged, so the subject may hold a
        // name the device did not accept.
        unitNameBehaviorSubject.onNext(name)
    }

    override fun onCleared() {
        Log.d(TAG, "onCleared")
        // Disposes the system info subscription and any pending setName calls.
        compositeDisposable.clear()
    }

}
