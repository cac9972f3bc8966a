/*
 * Base record for one cast settings entry: a numeric id fixed at construction and a title resource
 * id that setTitleResId can replace later.
 */
package com.miretro.edgecontroller.castsettings.model;

public class CastItem {
    private int itemID;

    // The title is a string resource id
    private int titleResId;

    public CastItem(int itemID, int titleResId) {
        this.itemID = itemID;
        this.titleResId = titleResId;
    }

    public int getItemID() {
        return itemID;
    }

    public int getTitleResId() {
        return titleResId;
    }

    public void setTitleResId(int titleResId) {
        this.titleResId = titleResId;
    }
}
