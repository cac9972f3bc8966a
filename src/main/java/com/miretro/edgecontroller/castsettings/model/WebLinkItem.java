/*
 * CastItem with a url set by the constructor; the field is protected, so only this package or
 * subclasses can reassign it.
 */
package com.miretro.edgecontroller.castsettings.model;

public class WebLinkItem extends CastItem {
    protected String url;

    public WebLinkItem(int itemID, int titleResId, String url) {
        super(itemID, titleResId);
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
