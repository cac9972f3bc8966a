/*
 * Int constants 0 to 5 naming the kinds of settings row; every value is distinct.
 */
package com.miretro.edgecontroller.settings.model;

public class SettingsItemType {

    public static final int TITLE = 0;
    public static final int SWITCH = 1;
    public static final int VALUE = 2;
    public static final int HEADER = 3;
    public static final int INFORMATION = 4;
    public static final int STANDBY_MODE = 5;

}
