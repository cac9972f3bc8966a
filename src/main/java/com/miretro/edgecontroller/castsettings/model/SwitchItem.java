/*
 * CastItem with an on/off flag alongside its id and title.
 */
package com.miretro.edgecontroller.castsettings.model;

public class SwitchItem extends CastItem {
    /**
     * A new switch starts checked (true) until setSwitchChecked changes it.
     */
    private boolean switchChecked = true;

    public SwitchItem(int itemID, int titleResId) {
        super(itemID, titleResId);
    }

    public boolean isSwitchChecked() {
        return switchChecked;
    }

    public void setSwitchChecked(boolean switchChecked) {
        this.switchChecked = switchChecked;
    }
}
