/*
 * Contract for receiving touch events from a fragment and supplying a snackbar callback.
 */
package com.miretro.edgecontroller.main;

import android.view.MotionEvent;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;

public interface FragmentTouchListener {

    void onFragmentTouch(MotionEvent motionEvent);
    BaseTransientBottomBar.BaseCallback<Snackbar> getCallback();

}
