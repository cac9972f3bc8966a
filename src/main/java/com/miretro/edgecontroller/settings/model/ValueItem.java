/*
 * Settings row holding a mutable string value, which is null until setCurrentValue is called; the
 * background colour stays -1.
 */
package com.miretro.edgecontroller.settings.model;

public class ValueItem extends SettingsItem {

    private String currentValue;

    public ValueItem(int itemID, int imageResId, int textResId) {

        super(itemID, imageResId, textResId);
    }

    public String getCurrentValue() {
        return currentValue;
    }

    public void setCurrentValue(String currentValue) {
        this.currentValue = currentValue;
    }

 }
