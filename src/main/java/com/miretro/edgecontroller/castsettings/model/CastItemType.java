/*
 * Three plain int codes, 0 to 2, for kinds of cast settings entry.
 */
package com.miretro.edgecontroller.castsettings.model;

public class CastItemType {
    public final static int WEB_LINK = 0;
    public final static int APP_LAUNCHER = 1;
    public final static int SWITCH = 2;
}
