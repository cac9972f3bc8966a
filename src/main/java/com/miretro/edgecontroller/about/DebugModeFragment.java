/*
 * Hosts the debug-mode switch and reports it being turned off to its host activity, which must
 * implement DebugModeCallback. Turning the switch on is not reported; the host turns it on through
 * setChecked.
 */
package com.miretro.edgecontroller.about;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.miretro.edgecontroller.R;
import com.miretro.edgecontroller.utils.Log;
import com.jakewharton.rxbinding3.widget.RxCompoundButton;

import io.reactivex.android.schedulers.AndroidSchedulers;

public class DebugModeFragment extends Fragment {
    private static final String TAG = "EFF";

    private SwitchCompat debugModeSwitch;
    private DebugModeCallback debugModeCallback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_debug_mode, container, false);

        debugModeSwitch = view.findViewById(R.id.debug_mode_switch);

        // checkedChanges emits the current state as soon as it is subscribed to, and skip(1) drops
        // that value, so only later changes from the user or from setChecked get through.
        RxCompoundButton.checkedChanges(debugModeSwitch).observeOn(AndroidSchedulers.mainThread()).skip(1).subscribe(isChecked -> {
            Log.d(TAG, "debugModeSwitch checked=" + isChecked);
            if (!isChecked) {
                debugModeCallback.enableDebugMode(isChecked);
            }
        });

        return view;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host without the callback fails at once, rather than later when the
        // switch is used.
        if (context instanceof DebugModeCallback) {
            debugModeCallback = (DebugModeCallback) context;
        } else {
            throw new ClassCastException(context.toString() + " must implement DebugModeCallback");
        }
    }

    public void setChecked(boolean checked) {
        // The view must already exist, since the switch is found in onCreateView.
        debugModeSwitch.setChecked(checked);
    }
}
