/*
 * Pairs a title resource id with a string value; both are set at construction and have no setters,
 * so an instance never changes once built.
 */
package com.miretro.edgecontroller.settings.model;

public class InformationItem extends Item {

    private int titleResId;
    private String value;

    public InformationItem(int titleResId, String value) {
        this.titleResId = titleResId;
        this.value = value;
    }

    public int getTitleResId() {
        return titleResId;
    }

    public String getValue() {
        return value;
    }
}
