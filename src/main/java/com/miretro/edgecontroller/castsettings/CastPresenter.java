/*
 * Links CastFragment's share-usage switch to the control point's stored setting. register
 * subscribes to the stored state, which is pushed to the view, and to the view's switch changes,
 * which are written back. Each subscription is handed to addToUnsubscribe. If no ControlPoint
 * instance exists, neither subscription is made, and the switch keeps whatever state the fragment
 * set.
 */
package com.miretro.edgecontroller.castsettings;

import android.annotation.SuppressLint;
import android.util.Pair;

import com.miretro.edgecontroller.common.BasePresenter;
import com.miretro.edgecontroller.common.BasePresenterView;
import com.miretro.edgecontroller.controlpoint.ControlPoint;
import com.miretro.edgecontroller.controlpoint.SMoIPControlPoint;
import com.miretro.edgecontroller.utils.Log;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

public class CastPresenter extends BasePresenter<CastPresenter.View> {
    private static final String TAG = "CASTP";

    interface View extends BasePresenterView {

        Observable<Pair<Integer, Boolean>> switchCheckedObservable();

        void setShareUsageChecked(boolean isChecked);
    }

    @Override
    public void register(View view) {
        // Both subscriptions reach the view through getView(), so they are made only after this
        // call.
        super.register(view);

        if (ControlPoint.getInstance() == null) {
            Log.d(TAG, "ControlPoint == null. Aborting.");
            return;
        }

        addToUnsubscribe(shareUsageDisposable());
        addToUnsubscribe(switchCheckedDisposable());
    }

    /**
     * Check for types of incoming switchCheckedObservable and process accordingly
     *
     * @return disposable callback.
     */
    @SuppressLint("CheckResult")
    private Disposable switchCheckedDisposable() {

        // Positions come from the adapter's switch rows. Only position 0, the fragment's
        // share-usage row, has an action, and any other position is ignored.
        return getView().switchCheckedObservable().subscribe(pair -> {

            int position = pair.first;
            boolean isChecked = pair.second;

            switch (position) {
               case 0:
                    setShareUsageData(isChecked);
                    break;

                default:
                    break;
            }
        });
    }

    /**
     * Get callback for current state of share usage data from ControlPoint component.
     *
     * @return disposable callback.
     */
    @SuppressLint("CheckResult")
    private Disposable shareUsageDisposable()  {
        // ControlPoint.getInstance() must be an SMoIPControlPoint here, or this cast throws. After
        // an error the stream ends with only a crash log, and the view is not updated again until
        // the next register.
        return ((SMoIPControlPoint) ControlPoint.getInstance()).getShareUsageData().subscribe(isChecked -> {
                    Log.d(TAG, "RX: shareUsage=" + isChecked);
                    getView().setShareUsageChecked(isChecked);
                },
                e -> Log.crashLog(TAG, "** onError (getShareUsageData) **"));
    }

    /**
     * Setter to notify component of changes to the current state.
     *
     * @param isChecked boolean indicating state of share usage data switch.
     */
    public void setShareUsageData(Boolean isChecked) {

        Log.d(TAG, "setShareUsageData isChecked=" + isChecked);
        // A successful result is ignored and a failure is only logged, so the switch is not
        // reverted when saving fails.
        addToUnsubscribe(((SMoIPControlPoint) ControlPoint.getInstance()).setShareUsageData(isChecked).subscribe(s -> {},
                t -> Log.crashLog(TAG, "** onError (setShareUsageData) **")));
    }

}
