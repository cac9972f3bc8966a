/*
 * Receives settings row clicks, switch toggles and spinner selections, each keyed by item ID.
 */
package com.miretro.edgecontroller.settings;

public interface SettingsListener {
    void onItemClick(int itemID);

    void onCheckedChanged(int itemID, boolean checked);

    void onSpinnerSelection(int itemID, int index);
}
