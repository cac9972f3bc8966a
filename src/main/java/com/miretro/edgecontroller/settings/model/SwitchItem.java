/*
 * Settings row carrying a mutable on/off flag on top of the base ids.
 */
package com.miretro.edgecontroller.settings.model;

public class SwitchItem extends SettingsItem {

    /**
     * Starts checked, so a new row reads as on until setSwitchChecked(false) is called.
     */
    private boolean switchChecked = true;

    public SwitchItem(int itemID, int imageResId, int textResId) {

        super(itemID, imageResId, textResId);
    }

    public boolean isSwitchChecked() {
        return switchChecked;
    }

    public void setSwitchChecked(boolean switchChecked) {
        this.switchChecked = switchChecked;
    }
}
