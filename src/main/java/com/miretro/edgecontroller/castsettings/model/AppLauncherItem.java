package com.miretro.edgecontroller.castsettings.model;

/**
 * Cast settings entry that opens an app by its package name, or its store page at the URL.
 */
public class AppLauncherItem extends WebLinkItem {
    private String packageName;

    public AppLauncherItem(int itemID, int titleResId, String url, String packageName) {
        super(itemID, titleResId, url);
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }
}
