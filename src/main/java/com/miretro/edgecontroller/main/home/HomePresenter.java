/*
 * Runs the home screen's presenter logic. It forwards each toggle event from the view to
 * toggleViews. When a ControlPoint exists, it also feeds each zone state's pre-amp mode into
 * showVolume. Both subscriptions go through addToUnsubscribe, and super.register runs before them.
 */
package com.miretro.edgecontroller.main.home;

import com.miretro.edgecontroller.common.BasePresenter;
import com.miretro.edgecontroller.common.BasePresenterView;
import com.miretro.edgecontroller.controlpoint.ControlPoint;
import com.miretro.edgecontroller.controlpoint.SMoIPControlPoint;
import com.miretro.edgecontroller.utils.Log;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

public class HomePresenter extends BasePresenter<HomePresenter.View> {
    private static final String TAG = "HOMEP";

    interface View extends BasePresenterView {
        Observable onToggleView();

        void showVolume(boolean billBoardMode);

        void toggleViews();
    }

    @Override
    public void register(final View v) {
        super.register(v);

        // The toggle subscription is made before the ControlPoint check, so it stays active even
        // when zone state cannot be watched.
        final Disposable d1 = v.onToggleView()
                .subscribe(o -> v.toggleViews());
        addToUnsubscribe(d1);

        if (ControlPoint.getInstance() == null) {
            Log.d(TAG, "ControlPoint == null. Aborting.");
            return;
        }
        addToUnsubscribe(zoneStateDisposable());
    }

    /**
     * Watches "zone/state" and shows or hides the volume control according to pre_amp_mode.
     * @return volume view command Disposable
     */
    private Disposable zoneStateDisposable() {
        // The singleton is cast to SMoIPControlPoint, so any other ControlPoint type throws
        // ClassCastException here; stream errors are only logged.
        return ((SMoIPControlPoint)ControlPoint.getInstance()).zoneStateObservable()
                .subscribe(state -> {
                    Log.d(TAG, "RX: zone/state pre_amp_mode=" + state.getPreampMode());
                    getView().showVolume(state.getPreampMode());
                } ,
                e -> Log.crashLog(TAG, "** onError zoneStateObservable **"));
    }
}
