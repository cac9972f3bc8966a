/*
 * Callback taking a key code and its KeyEvent, returning a boolean.
 */
package com.miretro.edgecontroller.main;

import android.view.KeyEvent;

public interface VolumeButtonPressListener {
    boolean onKey(int keyCode, KeyEvent event);
}
