/*
 * Holds one title resource id, set once at construction, for a list entry that shows only a
 * heading.
 */
package com.miretro.edgecontroller.settings.model;

public class HeaderItem extends Item {

    private int titleResId;

    public HeaderItem(int titleResId) {

        this.titleResId = titleResId;
    }

    public int getTitleResId() {

        return titleResId;
    }
}
