/*
 * Settings row that also keeps a mutable spinner position, which starts at 0 until set. It uses
 * the three-argument constructor, so its background colour stays -1.
 */
package com.miretro.edgecontroller.settings.model;

public class StandbyModeItem extends SettingsItem {

    private int spinnerPos;

    public StandbyModeItem(int itemID ,int imageResId, int textResId) {

        super(itemID ,imageResId,textResId);
    }

    public int getSpinnerPos() {
        return spinnerPos;
    }

    public void setSpinnerPos(int spinnerPos) {

        this.spinnerPos = spinnerPos;
    }
}
