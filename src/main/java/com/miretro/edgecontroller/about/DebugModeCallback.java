/*
 * Lets the debug-mode panel report its switch changes to the hosting activity.
 */
package com.miretro.edgecontroller.about;

public interface DebugModeCallback {
    void enableDebugMode(boolean isChecked);
}
