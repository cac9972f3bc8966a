/*
 * Settings row with no state of its own; its two constructors mirror SettingsItem's, with or
 * without a background colour resource id.
 */
package com.miretro.edgecontroller.settings.model;

public class TitleItem extends SettingsItem {

    public TitleItem(int itemID, int imageResId, int textResId) {

        super(itemID, imageResId, textResId);
    }

    public TitleItem(int itemID, int imageResId, int textResId, int backgroundColourResId) {

        super(itemID, imageResId, textResId, backgroundColourResId);
    }
}
