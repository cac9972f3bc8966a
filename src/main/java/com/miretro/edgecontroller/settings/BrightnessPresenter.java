/*
 * Keeps the brightness dialog and the unit's display brightness in step through the shared
 * ControlPoint. On register it subscribes to the unit's brightness stream, which checks the
 * matching list position, and to the view's taps, which send the chosen level to the unit. Both
 * subscriptions are handed to addToUnsubscribe.
 */
package com.miretro.edgecontroller.settings;

import com.miretro.edgecontroller.common.BasePresenter;
import com.miretro.edgecontroller.common.BasePresenterView;
import com.miretro.edgecontroller.controlpoint.ControlPoint;
import com.miretro.edgecontroller.controlpoint.SMoIPControlPoint;
import com.miretro.edgecontroller.smoip.model.SystemDisplay;
import com.miretro.edgecontroller.utils.Log;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

public class BrightnessPresenter extends BasePresenter<BrightnessPresenter.View> {

    private static final String TAG = "BRP";

    interface View extends BasePresenterView {

        Observable<Integer> itemCheckedObservable();

        void setCheckedPosition(int position);
    }

    @Override
    public void register(View view) {
        super.register(view);
        addToUnsubscribe(systemDisplayBrightnessDisposable());
        addToUnsubscribe(itemCheckedDisposable());
    }

    /**
     * Maps list positions to levels: 0 is OFF, 1 is DIM, and any other value, such as 2, is
     * BRIGHT. Each tap adds one more request subscription, and a failed request is only logged.
     */
    private Disposable itemCheckedDisposable() {
        return getView().itemCheckedObservable().subscribe(selection -> {
            SystemDisplay.Brightness brightness;
            switch (selection) {
                case 0:
                    brightness = SystemDisplay.Brightness.OFF;
                    break;
                case 1:
                    brightness = SystemDisplay.Brightness.DIM;
                    break;
                default:
                    brightness = SystemDisplay.Brightness.BRIGHT;
                    break;
            }
            Log.d(TAG, "setSystemDisplayBrightness " + brightness);
            // Casts the shared ControlPoint, so any instance that is not an SMoIPControlPoint
            // throws ClassCastException here.
            addToUnsubscribe(((SMoIPControlPoint)ControlPoint.getInstance()).setSystemDisplayBrightness(brightness)
                    .subscribe(o -> {},o -> { Log.crashLog(TAG, "** onError (setSystemDisplayBrightness) **"); }));
        });
    }

    private Disposable systemDisplayBrightnessDisposable() {
        return ((SMoIPControlPoint)ControlPoint.getInstance()).systemDisplayBrightnessObservable().subscribe(systemDisplayBrightness -> {
            Log.d(TAG, "RX: system/display/brightness " + systemDisplayBrightness);
            // This is the reverse mapping: OFF gives 0, DIM gives 1, and BRIGHT or any other level
            // falls through to the default of 2.
            int position = 2;
            switch (systemDisplayBrightness) {
                case OFF: position = 0; break;
                case DIM: position = 1; break;
                default: break;
            }
            getView().setCheckedPosition(position);
        });
    }

}
