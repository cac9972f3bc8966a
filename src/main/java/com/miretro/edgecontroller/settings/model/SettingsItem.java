/*
 * Base model for a settings row: an item id plus image and text resource ids, all set at
 * construction and read-only afterwards. The switch, value, title and standby subclasses build on
 * it and add their own state. A second constructor also takes a background colour resource id.
 */
package com.miretro.edgecontroller.settings.model;

public class SettingsItem extends Item {

    private int itemID;
    private int imageResId;
    private int textResId;
    /**
     * -1 means no background colour was given; only the four-argument constructor sets any other
     * value.
     */
    private int backgroundColourResId = -1;

    public SettingsItem(int itemID ,int imageResId, int textResId) {

        this.itemID = itemID;
        this.imageResId = imageResId;
        this.textResId = textResId;
    }

    public SettingsItem(int itemID ,int imageResId, int textResId, int backgroundColourResId) {

        this.itemID = itemID;
        this.imageResId = imageResId;
        this.textResId = textResId;
        this.backgroundColourResId = backgroundColourResId;
    }

    public int getItemID() {return itemID;}

    public int getImageResId() {return imageResId;}

    public int getTextResId() {return textResId;}

    public int getBackgroundColourResId() { return backgroundColourResId; }

}
