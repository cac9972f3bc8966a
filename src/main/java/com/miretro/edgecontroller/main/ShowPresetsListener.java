/*
 * Single-method callback for a request to show presets.
 */
package com.miretro.edgecontroller.main;

public interface ShowPresetsListener {
    void showPresets();
}
