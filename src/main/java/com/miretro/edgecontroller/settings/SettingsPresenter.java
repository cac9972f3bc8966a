/*
 * Drives the settings screen. On register it subscribes to unit data streams from the control
 * point (network, system info, updates, zone state, power, volume limit, brightness) and pushes
 * each value into the View. It also subscribes to the View's click, switch and spinner streams and
 * sends the changes back to the unit. Two fields, castSetupState and networkConnection, keep the
 * last reported cast and network state so that later clicks can pick a screen or dialog. Every
 * subscription, including ones created later inside callbacks, is handed to addToUnsubscribe.
 * Several calls cast the ControlPoint instance to SMoIPControlPoint, so the instance must be that
 * subclass.
 */
package com.miretro.edgecontroller.settings;

import android.util.Pair;

import androidx.annotation.StringRes;

import com.miretro.edgecontroller.EdgeApplication;
import com.miretro.edgecontroller.R;
import com.miretro.edgecontroller.common.BasePresenter;
import com.miretro.edgecontroller.common.BasePresenterView;
import com.miretro.edgecontroller.controlpoint.ControlPoint;
import com.miretro.edgecontroller.controlpoint.SMoIPControlPoint;
import com.miretro.edgecontroller.settings.model.SettingsItemID;
import com.miretro.edgecontroller.smoip.model.CAST;
import com.miretro.edgecontroller.smoip.model.SystemNetwork;
import com.miretro.edgecontroller.smoip.model.SystemPower;
import com.miretro.edgecontroller.smoip.model.response.SystemPowerResponse;
import com.miretro.edgecontroller.smoip.model.response.ZoneStateResponse;
import com.miretro.edgecontroller.utils.Log;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import kotlin.Unit;

public class SettingsPresenter extends BasePresenter<SettingsPresenter.View> {

    private static final String TAG = "SPRE";

    /**
     * Sent as the APD value when the auto power down switch is turned on: 20 * 60 = 1200. Turning
     * the switch off sends 0.
     */
    private static final int AUTO_POWER_DOWN_TIMEOUT = 20 * 60;

    // minimum service pack version for which the pre-amp mode spec is queried
    private static final String PRE_AMP_MODE_MIN_VERSION = "v014-a-102";

    /**
     * Last cast setup state reported by system/sources/cast. Until that reply arrives it stays
     * NOT_SET_UP, so a cast click before then opens unit setup.
     */
    private CAST.State castSetupState = CAST.State.NOT_SET_UP;

    /**
     * Last reported connection type. It starts as WIRED, so a network setup click before the reply
     * shows the wired-connection error dialog.
     */
    private SystemNetwork.Connection networkConnection = SystemNetwork.Connection.WIRED;

    /**
     * Button subscriptions for the warning shown when pre-amp mode is switched off. They are kept
     * so that a new warning can dispose the previous pair first.
     */
    private Disposable dialogAcceptDisposable;
    private Disposable dialogCancelDisposable;

    /**
     * Set once the About rows have been added, so that a later system info delivery does not add
     * them again.
     */
    private boolean infoItemsAdded = false;

    @Override
    public void register(View view) {
        super.register(view);
        // Without a control point nothing is subscribed. The view stays registered but gets no
        // data, and its clicks, switches and spinner are not handled.
        if (ControlPoint.getInstance() == null) {
            Log.d(TAG, "ControlPoint == null. Aborting.");
            return;
        }
        addToUnsubscribe(systemSourcesCASTDisposable());
        addToUnsubscribe(networkInfoDisposable());
        addToUnsubscribe(systemInfoDisposable());
        addToUnsubscribe(upgradeAvailableDisposable());
        addToUnsubscribe(zoneStateDisposable());
        addToUnsubscribe(apdDisposable());
        addToUnsubscribe(volumeLimitPercentDisposable());
        addToUnsubscribe(standbyModeDisposable());
        addToUnsubscribe(itemClickedDisposable());
        addToUnsubscribe(switchCheckedDisposable());
        addToUnsubscribe(spinnerSelectionDisposable());
        addToUnsubscribe(systemDisplayBrightnessDisposable());
        addToUnsubscribe(getSystemInfoDisposable());
    }

    @Override
    public void unregister() {
        // The dialog is closed ahead of super.unregister(), through the view that is still
        // registered at this point.
        getView().dismissSimpleDialog();
        super.unregister();
    }

    /**
     * Cancel on the pre-amp warning keeps pre-amp mode on. The switch, which the user had just
     * turned off, is set back to checked, and no request goes to the unit.
     */
    private Disposable dialogNegativeButtonDisposable() {
        return getView().dialogNegativeButtonObservable().subscribe(aVoid -> {
            getView().setPreAmpModeChecked(true);
            getView().dismissSimpleDialog();
        });
    }

    private Disposable itemClickedDisposable() {
        // Maps a clicked SettingsItemID to a dialog, a screen or an action. Ids not listed in the
        // switch are ignored.
        return getView().itemClickedObservable().subscribe(item -> {
            Log.d(TAG, "itemClickedDisposable " + item);
            switch (item) {
                case SettingsItemID.CHROMECAST:
                    handleCastClicked();
                    break;

                case SettingsItemID.REGISTER_PRODUCT:
                    getView().showProductRegistration();
                    break;

                case SettingsItemID.DISPLAY_BRIGHTNESS:
                    getView().showDisplayBrightnessDialog();
                    break;

                case SettingsItemID.NETWORK_SETUP:
                    handleNetworkSetupClicked();
                    break;

                case SettingsItemID.UNIT_NAME:
                    getView().showUnitNameDialog();
                    break;

                case SettingsItemID.SOURCES:
                    getView().startSourcesActivity();
                    break;

                case SettingsItemID.VOLUME_TRIM:
                    getView().startVolumeTrimActivity();
                    break;

                case SettingsItemID.FIRMWARE_AVAILABLE:
                    startFirmwareUpgrade();
                    break;

                case SettingsItemID.VOLUME_LIMIT:
                    getView().showVolumeLimitDialog();
                    break;

                case SettingsItemID.TIMEZONE:
                    getView().showTimezoneDialog();
                    break;
            }
        });
    }

    /**
     * Moves to the main thread before touching the view, then maps the level to a label string.
     */
    private Disposable systemDisplayBrightnessDisposable() {
        return ((SMoIPControlPoint) ControlPoint.getInstance())
                .systemDisplayBrightnessObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(next -> {
                    int stringId;
                    switch (next) {
                        case OFF:
                            stringId = R.string.settings_brightness_off;
                            break;
                        case DIM:
                            stringId = R.string.settings_brightness_dim;
                            break;
                        // default shares the BRIGHT branch, so any level other than OFF or DIM is
                        // shown as bright.
                        default:
                        case BRIGHT:
                            stringId = R.string.settings_brightness_bright;
                            break;
                    }
                    getView().setBrightnessLevel(stringId);
                }, throwable -> Log.crashLog(TAG, "** onError systemDisplayBrightnessObservable **"));
    }

    /**
     * Asks the unit to start the update. The result is ignored; only an error is logged.
     */
    private void startFirmwareUpgrade() {
        addToUnsubscribe(ControlPoint.getInstance().doUpdate().subscribe((result) -> {
        }, (throwable) -> Log.crashLog(TAG, "** onError (doUpdate) **")));
    }

    private Disposable apdDisposable() {
        return ((SMoIPControlPoint) ControlPoint.getInstance())
                .apdObservable()
                .subscribe(next -> {
                    Log.d(TAG, "RX: system/power apd=" + next);
                    // Any timeout above zero counts as on. For example, 1200 checks the switch and
                    // 0 clears it.
                    getView().setAutoPowerDownChecked(next > 0);
                }, throwable -> Log.crashLog(TAG, "** onError (apdObservable) **"));
    }

    private Disposable volumeLimitPercentDisposable() {
        return ControlPoint
                .getInstance()
                .subscribeToVolumeLimitPercent()
                .subscribe(next -> {
                    Log.d(TAG, "RX: zone/audio volumeLimit=" + next);
                    getView().setVolumeLimitPercent(next);
                }, throwable -> Log.crashLog(TAG, "** onError (subscribeToVolumeLimitPercent) **"));
    }

    private Disposable standbyModeDisposable() {
        return ControlPoint
                .getInstance()
                .subscribeToStandbyMode()
                .subscribe((next) -> {
                    Log.d(TAG, "RX: system/power standbyMode=" + next);
                    // Spinner position 0 is NETWORK and position 1 is every other standby mode.
                    // spinnerSelectionDisposable applies the inverse mapping.
                    int index = next == SystemPower.StandbyMode.NETWORK ? 0 : 1;
                    getView().setStandbyModePosition(index);
                }, (throwable) -> Log.crashLog(TAG, "** onError (subscribeToStandbyMode) **"));
    }

    private Disposable spinnerSelectionDisposable() {
        return getView()
                .spinnerSelectionObservable()
                .subscribe(position -> {
                    Log.d(TAG, "spinnerSelection " + position);
                    // Position 0 sends NETWORK and any other position sends ECO_MODE, so position
                    // 1 gives ECO_MODE.
                    SystemPower.StandbyMode mode = position == 0 ?
                            SystemPower.StandbyMode.NETWORK :
                            SystemPower.StandbyMode.ECO_MODE;
                    Single<SystemPowerResponse> setStandbyMode = ControlPoint
                            .getInstance()
                            .setStandbyMode(mode);
                    // Only an error is logged; the response itself is not used.
                    addToUnsubscribe(setStandbyMode.subscribe((next) -> {
                    }, (throwable) -> Log.crashLog(TAG, "** onError (setStandbyMode) **")));
                });
    }

    private Disposable switchCheckedDisposable() {
        return getView()
                .switchCheckedObservable()
                .subscribe(next -> {
                    // Each event pairs the switch's SettingsItemID with its new checked state.
                    int itemId = next.first;
                    boolean isChecked = next.second;
                    switch (itemId) {
                        case SettingsItemID.AUTO_POWER_DOWN:
                            // On sends AUTO_POWER_DOWN_TIMEOUT (1200) and off sends 0, which
                            // matches the next > 0 test in apdDisposable.
                            int timeout = isChecked ? AUTO_POWER_DOWN_TIMEOUT : 0;
                            addToUnsubscribe(ControlPoint
                                    .getInstance()
                                    .setAPD(timeout)
                                    .subscribe(apdResponse -> {
                                    }, apdError -> Log.crashLog(TAG, "** onError (setAPD) **")));
                            break;
                        case SettingsItemID.PRE_AMP_MODE:
                            // Turning pre-amp mode on goes straight to the unit. Turning it off
                            // first shows a warning with OK and Cancel.
                            if (isChecked) {
                                setPreampMode(isChecked);
                            } else {
                                getView().showSimpleDialog(R.string.misc_warning, R.string.settings_pre_amp_mode_warning, false, true);
                                // Handlers from an earlier warning are disposed before new ones
                                // are made. Without this, toggling the switch several times would
                                // leave one handler per toggle, and a single button press would
                                // run all of them.
                                if (dialogAcceptDisposable != null) {
                                    dialogAcceptDisposable.dispose();
                                }

                                // OK sends pre-amp mode off through setPreampMode. Cancel restores
                                // the switch through dialogNegativeButtonDisposable.
                                dialogAcceptDisposable = getView()
                                        .dialogPositiveButtonObservable()
                                        .subscribe(aVoid -> setPreampMode(false));
                                addToUnsubscribe(dialogAcceptDisposable);
                                if (dialogCancelDisposable != null) {
                                    dialogCancelDisposable.dispose();
                                }
                                dialogCancelDisposable = dialogNegativeButtonDisposable();
                                addToUnsubscribe(dialogCancelDisposable);
                            }
                            break;
                    }
                });
    }

    /**
     * Closes the warning dialog first (this is the OK path), then sends the mode. The reply is not
     * used here; the switch and the volume limit item are set whenever zoneStateDisposable emits.
     */
    private void setPreampMode(boolean isChecked) {
        Log.d(TAG, "setPreampMode " + isChecked);
        getView().dismissSimpleDialog();
        Single<ZoneStateResponse> setPreAmpMode = ((SMoIPControlPoint) ControlPoint
                .getInstance())
                .setPreAmpMode(isChecked);
        addToUnsubscribe(setPreAmpMode.subscribe((next) -> {
        }, (throwable) -> Log.crashLog(TAG, "** onError (setPreampMode) **")));
    }

    private Disposable zoneStateDisposable() {
        return ((SMoIPControlPoint) ControlPoint
                .getInstance())
                .zoneStateObservable()
                .subscribe((next) -> {
                    Log.d(TAG, "RX: zone/state preAmpMode=" + next.getPreampMode());
                    // The same preAmpMode flag checks the switch and also shows or hides the
                    // volume limit item.
                    getView().setPreAmpModeChecked(next.getPreampMode());
                    getView().showVolumeLimitItem(next.getPreampMode());
                }, (throwable) -> Log.crashLog(TAG, "** onError (zoneStateObservable) **"));
    }

    /**
     * Subscribed only from systemInfoDisposable, when the service pack is null or not lower than
     * PRE_AMP_MODE_MIN_VERSION. In every other case this presenter never changes the pre-amp
     * item's visibility.
     */
    private Disposable zoneStateSpecDisposable() {
        return ((SMoIPControlPoint) ControlPoint
                .getInstance())
                .zoneStateSpecObservable()
                .subscribe((next) -> {
                    Log.d(TAG, "RX: zone/state/spec preAmpMode.isReadonly=" + next.getPreAmpMode().isReadonly());
                    // The item is shown only when the unit reports preAmpMode as writable.
                    boolean show = !next.getPreAmpMode().isReadonly();
                    getView().showPreAmpModeItem(show);
                }, (throwable) -> Log.crashLog(TAG, "** onError (zoneStateSpecObservable) **"));
    }

    private Disposable upgradeAvailableDisposable() {
        return ControlPoint.getInstance()
                .subscribeToUpdates()
                .subscribe(available -> {
                    Log.d(TAG, "RX: system/updates available=" + available);
                    getView().showFirmwareAvailableItem(available);
                }, (throwable -> Log.crashLog(TAG, "** onError (subscribeToUpdates) **")));
    }

    private Disposable systemInfoDisposable() {
        return ((SMoIPControlPoint) ControlPoint
                .getInstance())
                .subscribeToSystemInfo()
                .take(1)
                .subscribe(info -> {
                    Log.d(TAG, "RX: system/info timezone=" + info.getTimezone());
                    getView().setTimezoneValue(info.getTimezone());
                    // A missing unit id or stored IP address becomes an empty string, so every
                    // About row gets a value.
                    String unitID = info.getUnitId() != null ? info.getUnitId() : "";
                    String ipAddress = EdgeApplication.prefs.getIpAddress() != null ? EdgeApplication.prefs.getIpAddress() : "";
                    String servicePack = "";
                    String mcuVersion = "";
                    String castVersion = "";

                    // Only the service-pack, MCU and cast keys are read. Other keys are skipped,
                    // and a key that is absent leaves its value empty.
                    for (String key : info.getVersions().keySet()) {
                        switch (key) {
                            case "service-pack":
                                servicePack = info.getVersions().get(key);
                                // String.compareTo compares lexicographically. For example,
                                // "v014-a-103" is >= "v014-a-102" and subscribes to the spec,
                                // while "v013-a-200" compares lower and does not. A null
                                // service-pack value also subscribes.
                                if (servicePack == null || servicePack.compareTo(PRE_AMP_MODE_MIN_VERSION) >= 0) {
                                    addToUnsubscribe(zoneStateSpecDisposable());
                                }
                                break;
                            case "MCU":
                                mcuVersion = info.getVersions().get(key);
                                break;
                            case "cast":
                                castVersion = info.getVersions().get(key);
                                break;
                        }
                    }

                    // The flag is a presenter field, so registering the same instance again does
                    // not add the five rows twice.
                    if (!infoItemsAdded) {
                        Log.d(TAG, "servicePack=" + servicePack);
                        Log.d(TAG, "mcuVersions=" + mcuVersion);
                        Log.d(TAG, "unitID=" + unitID);
                        Log.d(TAG, "ipAddress=" + ipAddress);
                        Log.d(TAG, "castVersion=" + castVersion);

                        getView().addInfoItem(R.string.settings_about_service_pack, servicePack);
                        getView().addInfoItem(R.string.settings_about_firmware, mcuVersion);
                        getView().addInfoItem(R.string.settings_about_unit_id, unitID);
                        getView().addInfoItem(R.string.settings_about_ip_address, ipAddress);
                        getView().addInfoItem(R.string.cast_chromecast_built_in, castVersion);

                        infoItemsAdded = true;
                    }
                }, throwable -> Log.crashLog(TAG, "** onError (subscribeToSystemInfo) **"));
    }

    private Disposable systemSourcesCASTDisposable() {
        return ((SMoIPControlPoint) ControlPoint
                .getInstance())
                .httpGetSystemSourcesCAST()
                .subscribe(next -> {
                    // Only stored here; it is read when the cast item is clicked.
                    castSetupState = next.getCastSetupState();
                    Log.d(TAG, "RX: system/sources/cast castSetupState=" + castSetupState);
                }, throwable -> Log.crashLog(TAG, "** onError (httpGetSystemSourcesCAST) **"));
    }

    private Disposable wifiInfoDisposable() {
        return ((SMoIPControlPoint) ControlPoint
                .getInstance())
                .getCurrentWifi()
                .subscribe(next -> {
                    Log.d(TAG, "RX: system/network/wireless wifiInfo=" + next.getName());
                    getView().setNetworkSetupCurrentValue(next.getName());
                }, throwable -> Log.crashLog(TAG, "** onError (getCurrentWifi) **"));
    }

    private Disposable networkInfoDisposable() {
        return ((SMoIPControlPoint) ControlPoint
                .getInstance())
                .getNetworkInfo()
                .subscribe(next -> {
                    networkConnection = next.getConnection();
                    Log.d(TAG, "RX: system/network connection=" + networkConnection);
                    // Wireless and access-point connections fetch the current Wi-Fi name to
                    // display. Wired shows a fixed label.
                    switch (networkConnection) {
                        case WIRELESS:
                        case AP:
                            addToUnsubscribe(wifiInfoDisposable());
                            break;
                        case WIRED:
                            getView().setNetworkSetupCurrentValue(R.string.network_wired);
                            break;
                    }
                }, throwable -> Log.crashLog(TAG, "** onError (getNetworkInfo) **"));
    }

    /**
     * Unit name comes from a separate getSystemInfo call observed on the main thread, not from the
     * stream that systemInfoDisposable reads.
     */
    private Disposable getSystemInfoDisposable() {
        return ControlPoint
                .getInstance()
                .getSystemInfo()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(next -> {
                    getView().setUnitName(next.getName());
                }, throwable -> Log.crashLog(TAG, "** onError getSystemInfo **"));
    }

    private void handleCastClicked() {
        // Only ENABLED opens cast settings. Every other state, including the initial NOT_SET_UP,
        // opens unit setup.
        if (castSetupState == CAST.State.ENABLED) {
            getView().startCastSettingsActivity();
        } else {
            getView().startUnitSetupActivity();
        }
    }

    private void handleNetworkSetupClicked() {
        // Wired shows a cancelable error dialog with no Cancel button. Wireless and AP open
        // network setup, and any other value does nothing.
        switch (networkConnection) {
            case WIRED:
                getView().showSimpleDialog(R.string.misc_error, R.string.network_unit_wired_connection, true, false);
                break;
            case WIRELESS:
            case AP:
                getView().startSetupNetworkActivity();
                break;
        }
    }

    /**
     * Implemented by the settings screen. The Observable methods are input streams that the
     * presenter subscribes to in register; the remaining methods are output calls the presenter
     * makes.
     */
    interface View extends BasePresenterView {

        void startUnitSetupActivity();

        void startCastSettingsActivity();

        void startSetupNetworkActivity();

        void startSourcesActivity();

        void startVolumeTrimActivity();

        void setNetworkSetupCurrentValue(String value);

        void setNetworkSetupCurrentValue(int value);

        void setUnitName(String unitName);

        void addInfoItem(@StringRes int label, String value);

        void setAutoPowerDownChecked(boolean checked);

        void setPreAmpModeChecked(boolean checked);

        void setVolumeLimitPercent(int percent);

        void showVolumeLimitItem(boolean show);

        void showVolumeLimitDialog();

        void setStandbyModePosition(int position);

        Observable<Integer> itemClickedObservable();

        Observable<Pair<Integer, Boolean>> switchCheckedObservable();

        Observable<Integer> spinnerSelectionObservable();

        void showSimpleDialog(int titleRes, int messageRes, boolean cancelable, boolean showNegativeButton);

        Observable<Unit> dialogPositiveButtonObservable();

        Observable<Unit> dialogNegativeButtonObservable();

        void dismissSimpleDialog();

        void showFirmwareAvailableItem(boolean available);

        void showPreAmpModeItem(boolean show);

        void showUnitNameDialog();

        void showProductRegistration();

        void setBrightnessLevel(int stringId);

        void showDisplayBrightnessDialog();

        void setTimezoneValue(String timezone);

        void showTimezoneDialog();
    }

}
