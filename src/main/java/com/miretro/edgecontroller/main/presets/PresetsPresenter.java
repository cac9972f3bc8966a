/*
 * Presenter for the presets screen. On register it subscribes to the view's select, delete, add
 * and edit-mode streams, and through ControlPoint to the device's source, volume and
 * maximum-preset streams, then loads the list. Loading starts from MAX_PRESETS blank slots and
 * fills in whichever presets the device reports, so each completed load hands the view 20 rows.
 * Adding a preset saves the latest source id and volume seen on those streams into the chosen
 * slot. Delete and add both reload the list when they succeed.
 */
package com.miretro.edgecontroller.main.presets;

import com.miretro.edgecontroller.R;
import com.miretro.edgecontroller.analytics.AnalyticsHelper;
import com.miretro.edgecontroller.analytics.model.AnalyticsEventType;
import com.miretro.edgecontroller.analytics.model.KeyVal;
import com.miretro.edgecontroller.common.BasePresenter;
import com.miretro.edgecontroller.common.BasePresenterView;
import com.miretro.edgecontroller.controlpoint.ControlPoint;
import com.miretro.edgecontroller.main.presets.model.data.Preset;
import com.miretro.edgecontroller.utils.Log;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import retrofit2.HttpException;

public class PresetsPresenter extends BasePresenter<PresetsPresenter.View> {
    private static final String TAG = "PREP";

    private static final int MAX_PRESETS = 20;

    /**
     * Source and volume hold "IR" and 0 until the source and volume streams emit; setPreset sends
     * whatever they hold at that moment.
     */
    private String currentSourceID = "IR";
    private int currentVolume = 0;

    interface View extends BasePresenterView {
        Observable<Integer> onAddPreset();

        Observable<Preset> onDeletePreset();

        Observable<Preset> onSelectPreset();

        Observable<Boolean> onEditModeClick();

        void displayError(HttpException e);

        void updatePresetList(ArrayList<Preset> presetList);

        void setEditModeResID(int res);

        void setEditMode(boolean editModeEnabled);

        void showLoading(boolean b);
    }

    private int presetCount = -1;
    /**
     * This same list is reused across loads: each getLatestPresets clears and refills it before
     * handing it to the view.
     */
    private final ArrayList<Preset> presets = new ArrayList<>();
    /**
     * Edit mode is kept here across unregister and register; the view only mirrors it.
     */
    private boolean editMode = false;

    @Override
    public void register(View view) {
        super.register(view);

        // When ControlPoint.getInstance() returns null, nothing is subscribed and no load starts,
        // which leaves the view registered but idle.
        if (ControlPoint.getInstance() == null) {
            Log.d(TAG, "ControlPoint == null. Aborting.");
            return;
        }

        addToUnsubscribe(getOnDeletePresetDisposable());
        addToUnsubscribe(getOnSelectPresetDisposable());
        addToUnsubscribe(getOnAddPresetDisposable());
        addToUnsubscribe(getOnEditModeClickedDisposable());
        addToUnsubscribe(sourceChangesDisposable());
        addToUnsubscribe(volumeDisposable());
        addToUnsubscribe(getPresetCountDisposable());

        getLatestPresets();
    }

    private Disposable getOnDeletePresetDisposable() {
        return getView().onDeletePreset().subscribe(preset -> {
            Log.d(TAG, "onDeletePreset " + preset.getId());
            // The removal result is observed on the main thread, and on success the list is
            // reloaded from the device.
            addToUnsubscribe(ControlPoint.getInstance().removePreset(preset).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(aVoid -> getLatestPresets(), throwable -> Log.crashLog(TAG, "** onError (removePreset) **")));
        }, throwable -> Log.crashLog(TAG, "** onError (onDeletePreset) **"));
    }

    private Disposable getOnSelectPresetDisposable() {
        return getView().onSelectPreset().subscribe(preset -> {
            Log.d(TAG, "onSelectPreset " + preset.getId());
            addToUnsubscribe(ControlPoint.getInstance().recallPreset(preset).subscribe(o ->
            {
                // Analytics is logged only for presets whose type is exactly "Radio"; a null type
                // is checked first and skipped.
                if(null != preset.getType() && preset.getType().contentEquals("Radio"))
                    AnalyticsHelper.getInstance().logEvent(AnalyticsEventType.IR_PLAYBACK_PRESET, true,
                            new KeyVal<>("PresetName", preset.getName()));
            },throwable -> Log.crashLog(TAG, "** onError (recallPreset) **")));
        }, throwable -> Log.crashLog(TAG, "** onError (onSelectPreset) **"));
    }

    private Disposable getOnAddPresetDisposable() {
        return getView().onAddPreset().subscribe(presetNumber -> {
            Log.d(TAG, "onAddPreset " + presetNumber);
            // The loading indicator turns on at subscription and turns off on both success and
            // failure. Only HttpException errors reach the user as a message.
            addToUnsubscribe(ControlPoint.getInstance().setPreset(presetNumber, currentSourceID, currentVolume)
                    .doOnSubscribe(disposable -> getView().showLoading(true))
                    .subscribe(
                            o ->
                            {
                                getLatestPresets();
                                getView().showLoading(false);
                            },
                            throwable ->
                            {
                                Log.crashLog(TAG, "** onError (setPreset) **");
                                if (throwable instanceof HttpException)
                                    getView().displayError((HttpException) throwable);
                                getView().showLoading(false);
                            }));
        }, throwable ->
        {
            Log.crashLog(TAG, "** onError (onAddPreset) **");
            getView().showLoading(false);
        });
    }

    private Disposable getOnEditModeClickedDisposable() {
        return getView().onEditModeClick().subscribe(editMode -> {
            // The emitted value is ignored and each click flips the flag. Both the button icon and
            // the adapter are then updated: the accept icon while editing, the edit icon
            // otherwise.
            this.editMode = !this.editMode;
            Log.d(TAG, "onEditModeClick editMode=" + this.editMode);
            int resID = this.editMode ? R.drawable.ic_accept_icon : R.drawable.ic_edit_icon;
            getView().setEditModeResID(resID);
            getView().setEditMode(this.editMode);
        }, throwable -> Log.crashLog(TAG, "** onError (onEditModeClick) **"));
    }

    private void getLatestPresets() {
        Log.d(TAG, "getLatestPresets");
        presets.clear();
        // Ids run from 1 to MAX_PRESETS with blank names, so slots the device does not report stay
        // as placeholders.
        for (int i = 1; i <= MAX_PRESETS; i++) {
            Preset p = new Preset();
            p.setId(i);
            p.setName("");
            presets.add(p);
        }

        // The request starts 200 ms after subscription and, on error, is resubscribed up to 5
        // times, each retry again waiting the delay. The view is updated only on completion, so a
        // request that still fails after the retries pushes no list.
        addToUnsubscribe(ControlPoint.getInstance().getPresets()
                .delaySubscription(200, TimeUnit.MILLISECONDS)
                .retry(5)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(preset -> {
                            Log.d(TAG, "[" + preset.getId() + "] " + preset.getName());
                            int id = preset.getId();
                            // Ids map to index id - 1, so id 1 lands at index 0 and id 20 at index
                            // 19. Ids below 1 or above MAX_PRESETS are dropped.
                            if (id - 1 >= 0 && id - 1 < MAX_PRESETS)
                                presets.set(preset.getId() - 1, preset);
                        },
                        throwable -> Log.crashLog(TAG, "** onError (getLatestPresets) **"),
                        () -> getView().updatePresetList(presets)));
    }

    private Disposable sourceChangesDisposable() {
        return ControlPoint.getInstance().subscribeSourceChanges().subscribe(source ->
        {
            // Keeps the latest source id for the next setPreset call.
            currentSourceID = source.getId();
            Log.d(TAG, "SourceChange id=" + source.getId() + " name=" + source.getName());
        }, throwable -> Log.crashLog(TAG, "** onError (subscribeSourceChanges) **"));
    }

    private Disposable getPresetCountDisposable() {
        return ControlPoint.getInstance().getMaxPresets().subscribe(maxPresets ->
        {
            presetCount = maxPresets;
            Log.d(TAG, "presetCount=" + presetCount);
        }, throwable -> Log.crashLog(TAG, "** onError (getMaxPresets) **"));
    }

    private Disposable volumeDisposable() {
        return ControlPoint.getInstance().subscribeToVolume().subscribe(i ->
        {
            // Keeps the latest volume for the next setPreset call.
            currentVolume = i;
            Log.d(TAG, "currentVolume=" + currentVolume);
        }, throwable -> Log.crashLog(TAG, "** onError (subscribeToVolume) **"));
    }
}
