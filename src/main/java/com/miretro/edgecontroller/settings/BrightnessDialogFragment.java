/*
 * Shows a single-choice dialog of brightness levels and serves as the view of a
 * BrightnessPresenter. Taps are published as list positions through itemCheckedObservable, and the
 * presenter checks the position that matches the unit's reported brightness. The presenter is
 * attached only between onResume and onPause.
 */
package com.miretro.edgecontroller.settings;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.miretro.edgecontroller.R;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

public class BrightnessDialogFragment extends DialogFragment implements BrightnessPresenter.View {

    public static final String TAG = "BDF";

    private BrightnessPresenter presenter;

    /**
     * A PublishSubject keeps no history, so a tap made while no presenter is subscribed is
     * dropped.
     */
    PublishSubject<Integer> itemCheckedPublishSubject = PublishSubject.create();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.DialogTheme);
        presenter = new BrightnessPresenter();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.settings_display_brightness);
        builder.setPositiveButton(R.string.button_ok, (dialog, which) -> {
            dismiss();
        });
        // Position 0 starts checked until the presenter reports the current level. The array order
        // must match the presenter's mapping of 0, 1 and 2.
        builder.setSingleChoiceItems(R.array.settings_brightness_array, 0, (dialog, which) -> {
            itemCheckedPublishSubject.onNext(which);
        });
        return builder.create();
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        presenter.unregister();
    }

    @Override
    public Observable<Integer> itemCheckedObservable() {
        return itemCheckedPublishSubject;
    }

    @Override
    public void setCheckedPosition(int position) {
        // getDialog returns the AlertDialog built in onCreateDialog. setItemChecked only moves the
        // check mark and does not fire the click listener, so the level the unit reports is not
        // sent back to it.
        ListView listView = ((AlertDialog) getDialog()).getListView();
        listView.setItemChecked(position, true);
    }

}
