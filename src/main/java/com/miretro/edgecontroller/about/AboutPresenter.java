/*
 * Turns taps on the version row into a hidden debug-mode switch. Eight taps, each within three
 * seconds of the last, turn debug mode on, save it in the app preferences and ask the view to show
 * the debug panel. Turning the panel's switch off clears the flag, saves it and hides the panel.
 * The stored state is read again each time a view registers.
 */
package com.miretro.edgecontroller.about;

import com.miretro.edgecontroller.EdgeApplication;
import com.miretro.edgecontroller.R;
import com.miretro.edgecontroller.common.BasePresenter;
import com.miretro.edgecontroller.common.BasePresenterView;
import com.miretro.edgecontroller.utils.Log;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

public class AboutPresenter extends BasePresenter<AboutPresenter.View> {
    private static final String TAG = "ABP";

    private static final int DEBUG_MODE_TAP_COUNT = 7;

    private static final int COUNTDOWN_TIMEOUT = 3000;

    private int countdown;
    private boolean debugMode;
    private Disposable timerDisposable;

    @Override
    public void register(View view) {
        super.register(view);

        // Each registration starts a fresh tap sequence.
        countdown = DEBUG_MODE_TAP_COUNT;
        addToUnsubscribe(view.onVersionClicked().subscribe(clicked -> handleTap()));
        addToUnsubscribe(view.onDebugModeChanged().subscribe(isChecked -> {
            handleDebugModeChanged(isChecked);
        }));

        // Assigns the stored flag as well as testing it, so taps are ignored from the start when
        // debug mode was already on.
        if ((debugMode = EdgeApplication.prefs.getDebugMode())) {
            getView().showDebugModeItem(true);
        }
    }

    private void handleDebugModeChanged(boolean isChecked) {
        // Only switch-off is acted on; debug mode is switched on solely by the tap sequence.
        if (!isChecked) {
            debugMode = false;
            EdgeApplication.prefs.setDebugMode(false);
            getView().showDebugModeItem(false);
            getView().showStatusToast(R.string.debug_mode_off);
        }
    }

    private void stopTimer() {
        if (timerDisposable != null) {
            timerDisposable.dispose();
        }
    }

    // Resets the tap countdown when no further tap arrives within the timeout.
    private void restartTimer() {
        stopTimer();
        // Observable.timer emits on a background scheduler; observeOn moves the reset to the main
        // thread, where taps also update countdown.
        addToUnsubscribe(timerDisposable = Observable.timer(COUNTDOWN_TIMEOUT, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(aLong -> {
            Log.d(TAG, "Countdown reset");
            countdown = DEBUG_MODE_TAP_COUNT;
        }));
    }

    private void handleTap() {
        if (debugMode) {
            return;
        }
        Log.d(TAG, "handleTap countdown=" + countdown);

        // Trace from 7: taps one to seven bring countdown to 0, with toasts on taps three to seven
        // showing 5, 4, 3, 2 and 1; the eighth tap finds 0 and turns debug mode on.
        if (countdown > 0) {
            if (countdown < 6) {
                getView().showCountdown(countdown);
            }
            restartTimer();
            countdown--;

        } else {
            countdown = DEBUG_MODE_TAP_COUNT;
            debugMode = true;
            getView().showStatusToast(R.string.debug_mode_on);
            getView().showDebugModeItem(true);
            EdgeApplication.prefs.setDebugMode(true);
        }
    }

    interface View extends BasePresenterView {
        Observable<Boolean> onVersionClicked();
        Observable<Boolean> onDebugModeChanged();
        void showDebugModeItem(boolean visible);
        void showCountdown(Integer countdown);
        void showStatusToast(int msgId);
    }
}
