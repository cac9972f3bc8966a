/*
 * Turns setup states from the view into screen changes for one unit. register subscribes to the
 * view's state stream: WELCOME, BASIC and CAST each show their step. CAST falls through to DONE
 * when the unit is not a cast-capable SMoIPUnit. DONE shows the loading view and asks the control
 * point for updates. A reported update is run and opens the upgrade screen on success; no update,
 * or an error in either call, opens the main screen.
 */
package com.miretro.edgecontroller.setup;

import com.miretro.edgecontroller.common.BasePresenter;
import com.miretro.edgecontroller.common.BasePresenterView;
import com.miretro.edgecontroller.controlpoint.ControlPoint;
import com.miretro.edgecontroller.model.SMoIPUnit;
import com.miretro.edgecontroller.model.Unit;
import com.miretro.edgecontroller.utils.Log;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

@SuppressWarnings("ConstantConditions")
public class UnitSetupPresenter extends BasePresenter<UnitSetupPresenter.View> {

    public enum SetupState {
        WELCOME,
        BASIC,
        CAST,
        DONE
    }

    /**
     * Implemented by UnitSetupActivity; each show method either swaps the visible step or leaves
     * setup.
     */
    interface View extends BasePresenterView {

        Observable<SetupState> getSetupStateObservable();

        void showBasicSetupFragment(Unit unit);

        void showGoogleTOSSetupFragment();

        void showMainActivity(Unit unit);

        void showUpdateActivity(Unit unit);

        void showWelcomeFragment(Unit unit);

        void showLoading(boolean loading);
    }

    /**
     * Set at construction and passed to every show call that takes a unit.
     */
    private Unit unit;

    UnitSetupPresenter(Unit unit) {

        this.unit = unit;
    }

    @Override
    public void register(View view) {

        super.register(view);
        // Subscribes again on each register; addToUnsubscribe keeps the subscription alongside the
        // presenter's others.
        addToUnsubscribe(view.getSetupStateObservable().subscribe(setupState -> {
            switch (setupState) {
                case WELCOME:
                    view.showWelcomeFragment(unit);
                    break;
                case BASIC:
                    view.showBasicSetupFragment(unit);
                    break;
                case CAST:
                    // For example, a unit that is not an SMoIPUnit, or one whose isCastCapable is
                    // false, skips the terms step and goes straight to the update check.
                    if (unit instanceof SMoIPUnit && ((SMoIPUnit) unit).isCastCapable()) {
                        view.showGoogleTOSSetupFragment();
                        break;
                    }
                    // Fall through. Skip CAST state if not cast capable.
                case DONE:
                    checkForUpdates();
                    break;
            }
        }));
    }

    /**
     * Loading is turned on and never turned off here, because every outcome below ends in
     * showMainActivity or showUpdateActivity, and both finish the activity.
     */
    private void checkForUpdates() {

        getView().showLoading(true);

        addToUnsubscribe(ControlPoint.getInstance().subscribeToUpdates()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(updateDownloaded -> {

                    // true runs doUpdate, which opens the upgrade screen on success or the main
                    // screen on error; false opens the main screen at once.
                    if (updateDownloaded) {
                        // There is an update available, download it.
                        addToUnsubscribe(ControlPoint.getInstance().doUpdate()
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(downloaded -> getView().showUpdateActivity(unit), error -> {
                                    Log.logThrowable(error);
                                    // A failed download continues as well.
                                    getView().showMainActivity(unit);
                                }));
                    } else {
                        // No update available, start the MainActivity.
                        getView().showMainActivity(unit);
                    }

                }, throwable -> {
                    Log.logThrowable(throwable);
                    // If there is some sort of error, just continue.
                    getView().showMainActivity(unit);
                }));

    }

}
