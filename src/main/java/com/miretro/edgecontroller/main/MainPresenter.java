/*
 * Drives the main screen once a view registers. It routes bottom-tab presses to the matching tab
 * and hides the mini player during fragment drags, restoring it later. On each connection to the
 * control point it fetches system info, pending updates and cast setup state to decide which
 * banners or dialog to show. Banner decisions compare fresh values with ones kept in
 * EdgeApplication.prefs and then store the new ones. Every subscription is handed to
 * addToUnsubscribe.
 */
package com.miretro.edgecontroller.main;

import android.view.MotionEvent;

import com.miretro.edgecontroller.EdgeApplication;
import com.miretro.edgecontroller.R;
import com.miretro.edgecontroller.common.BasePresenter;
import com.miretro.edgecontroller.common.BasePresenterView;
import com.miretro.edgecontroller.controlpoint.CambridgeAudioControlPoint;
import com.miretro.edgecontroller.controlpoint.ControlPoint;
import com.miretro.edgecontroller.controlpoint.SMoIPControlPoint;
import com.miretro.edgecontroller.smoip.model.CAST;
import com.miretro.edgecontroller.utils.Log;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.Date;
import java.util.concurrent.TimeUnit;

@SuppressWarnings("ResultOfMethodCallIgnored")
public class MainPresenter extends BasePresenter<MainPresenter.View> {

    interface View extends BasePresenterView {

        void displayFirmwareUpdatedBanner(String version);

        void displayUpdateBanner();

        void displayCastDialog();

        void updateUnitName(String unitName);

        void showMediaTab();
        void showHomeTab();
        void showPresetsTab();
        void showMoreTab();

        Observable<Integer> tabPressedObservable();
        Observable<MotionEvent> fragmentTouchObservable();

        void hideMiniPlayer();
        void showHideMiniPlayer();

    }

    private static final String TAG = "MAINP";

    /**
     * Seconds, not milliseconds: 60 * 60 * 12 = 43200, compared with the elapsed seconds in
     * updatesDisposable.
     */
    private static final long TWELVE_HOURS = (60 * 60 * 12);

    /**
     * Milliseconds to wait after the latest drag movement before the mini player may return.
     */
    private static final int RESTORE_MINI_PLAYER_TIMEOUT = 3000;

    private Disposable timerDisposable;
    /**
     * True from the first ACTION_MOVE of a drag until ACTION_UP; it limits hiding to once per drag
     * and decides whether the timer may restore the mini player.
     */
    private boolean moving = false;

    public MainPresenter() {
        super();
    }

    @Override
    public void register(View view) {
        super.register(view);

        // Returns before subscribing to anything, so with no control point the screen gets neither
        // tab nor touch handling.
        if(ControlPoint.getInstance() == null) {
            Log.d(TAG, "ControlPoint == null. Aborting.");
            return;
        }

        addToUnsubscribe(view.fragmentTouchObservable().subscribe(this::handleFragmentTouch));

        addToUnsubscribe(tabPressedDisposable());
        addToUnsubscribe(controlPointEventsDisposable());
    }

    private Disposable tabPressedDisposable() {
        return getView()
                .tabPressedObservable()
                .subscribe(id -> {
                    // Ids other than the four menu items are ignored.
                    switch(id) {
                        case R.id.bottom_navigation_menu_item_home:
                            getView().showHomeTab();
                            break;
                        case R.id.bottom_navigation_menu_item_presets:
                            getView().showPresetsTab();
                            break;
                        case R.id.bottom_navigation_menu_item_music_library:
                            getView().showMediaTab();
                            break;
                        case R.id.bottom_navigation_menu_item_more:
                            getView().showMoreTab();
                            break;
                    }
                });

    }

    private Disposable controlPointEventsDisposable() {
        return ControlPoint.getInstance()
                .subscribeToControlPointEvents()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(state -> {
                    // Each CONNECTED event starts three new subscriptions, so every reconnection
                    // re-checks banners and the cast dialog; other states are ignored.
                    if (state == CambridgeAudioControlPoint.ControlPointState.CONNECTED) {
                        addToUnsubscribe(systemInfoDisposable());
                        addToUnsubscribe(updatesDisposable());
                        addToUnsubscribe(systemSourcesDisposable());
                    }
                }, e -> Log.crashLog(TAG, "** onError (subscribeToControlPointEvents) **"));
    }

    private Disposable systemSourcesDisposable() {
        // The cast dialog appears only when cast setup is enabled and its tutorial has not been
        // seen; anything else is filtered out.
        return ((SMoIPControlPoint) ControlPoint.getInstance())
                .httpGetSystemSourcesCAST()
                .toObservable()
                .filter(cast -> cast.getCastSetupState() == CAST.State.ENABLED)
                .filter(cast -> !cast.isTutorialSeen())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(cast -> getView().displayCastDialog(), e -> Log.crashLog(TAG, "** onError (httpGetSystemSourcesCAST) **"));

    }

    private Disposable systemInfoDisposable() {
        return ControlPoint.getInstance()
                .getSystemInfo()
                .subscribe(systemInfo -> {
                    Log.d(TAG, "RX: system/info");
                    // Only the service-pack entry triggers work, so without it the unit name is
                    // not updated and no prefs change.
                    for (String s : systemInfo.getVersions().keySet()) {
                        if (s.equals("service-pack")) {
                            String servicePack = systemInfo.getVersions().get(s);
                            String previousServicePack = EdgeApplication.prefs.getPreviousServicePack();
                            Log.crashLogKey("servicePack", servicePack);

                            Log.d(TAG, "Checking if firmware has been updated");
                            Log.d(TAG, "  servicePack="+servicePack);
                            Log.d(TAG, "  previousServicePack="+previousServicePack);

                            String previousUnitID = EdgeApplication.prefs.getPreviousUnitID();
                            String unitID = EdgeApplication.prefs.getUnit().getUnitId();

                            Log.d(TAG, "  previousUnitID="+previousUnitID);
                            Log.d(TAG, "  unitID="+unitID);

                            String unitName = systemInfo.getName();
                            Log.d(TAG, "  UnitName="+unitName);
                            getView().updateUnitName(unitName);

                            // The banner appears only when the same unit reports a changed pack:
                            // previous pack A and current B on the same unit shows B, while a
                            // different unit only has its values recorded.
                            if(previousUnitID.equals(unitID)) {
                                if (!servicePack.equals(previousServicePack)) {
                                    Log.d(TAG, "  ** YES Displaying firmware updated banner **");
                                    getView().displayFirmwareUpdatedBanner(servicePack);
                                }
                            }

                            // Stored after the comparison so the next connection compares against
                            // this unit and pack.
                            EdgeApplication.prefs.setPreviousUnitID(unitID);
                            EdgeApplication.prefs.setPreviousServicePack(servicePack);
                        }
                    }
                }, e -> Log.crashLog(TAG, "** onError (getSystemInfo) **"));
    }

    private Disposable updatesDisposable() {
        return ControlPoint.getInstance()
                .subscribeToUpdates()
                .filter(pendingUpdate -> pendingUpdate)
                .subscribe(pendingUpdate -> {
                    Log.d(TAG, "UPDATE AVAILABLE");

                    Date timeNow = new Date();
                    // Prefs hold milliseconds; dividing the difference by 1000 gives seconds to
                    // compare with TWELVE_HOURS.
                    long secs = (timeNow.getTime() - EdgeApplication.prefs.getUpgradeBannerTime()) / 1000;
                    String unitID = EdgeApplication.prefs.getUnit().getUnitId();
                    String upgradeBannerUnitID = EdgeApplication.prefs.getUpgradeBannerUnitID();

                    Log.d(TAG, "  upgradeBannerUnitID="+upgradeBannerUnitID);
                    Log.d(TAG, "  UnitID="+unitID);
                    Log.d(TAG, "  upgradeBannerTime millis="+EdgeApplication.prefs.getUpgradeBannerTime()+" date="+new Date(EdgeApplication.prefs.getUpgradeBannerTime()));
                    Log.d(TAG, "  timeNow millis="+timeNow.getTime()+" date="+timeNow);
                    Log.d(TAG, "  diff (secs)="+secs);

                    // A banner shown 13 hours ago on the same unit gives 46800 > 43200 and shows
                    // again, while 2 hours ago gives 7200 and is skipped. A new unit always shows,
                    // and showing records unit and time, which restarts the interval.
                    if (!unitID.equals(upgradeBannerUnitID) || secs > TWELVE_HOURS) {
                        getView().displayUpdateBanner();
                        EdgeApplication.prefs.setUpgradeBannerUnitID(unitID);
                        EdgeApplication.prefs.setUpgradeBannerTime(timeNow.getTime());
                    } else {
                        Log.d(TAG, "** Not displaying update banner **");
                    }
                }, e -> Log.crashLog(TAG, "** onError (subscribeToUpdates) **"));
    }

    private void handleFragmentTouch(MotionEvent motionEvent) {
        // ACTION_UP ends the drag but leaves the mini player hidden until the pending timer fires;
        // actions other than up and move are ignored.
        if( motionEvent.getAction() == MotionEvent.ACTION_UP ) {
            moving = false;
        } else if( motionEvent.getAction() == MotionEvent.ACTION_MOVE ) {
            // Hides only on the first move of a drag, but every move restarts the timer: moves at
            // 0 s and 1 s with an up at 1.5 s lead to the restore check at 4 s.
            if(!moving) {
                getView().hideMiniPlayer();
                moving = true;
            }
            restartTimer();
        }
    }

    private void restartTimer() {
        // Disposing the previous timer keeps at most one restore check pending.
        if (timerDisposable != null) {
            timerDisposable.dispose();
        }
        timerDisposable = Observable.timer(RESTORE_MINI_PLAYER_TIMEOUT, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(l -> {
                    // If the drag has not ended when the timer fires, nothing is restored, and the
                    // mini player waits for a later move followed by an up and another timer.
                    if (!moving) {
                        getView().showHideMiniPlayer();
                    }
                });
        addToUnsubscribe(timerDisposable);
    }

}
