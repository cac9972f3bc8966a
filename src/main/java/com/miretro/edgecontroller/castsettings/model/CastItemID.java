/*
 * Integer constants naming cast settings entries; as plain ints, nothing ties them to CastItem's
 * item id or rejects other values.
 */
package com.miretro.edgecontroller.castsettings.model;

public class CastItemID {
    /**
     * UNKNOWN is -1, outside the 0 to 8 range that the other ids fill with no gaps.
     */
    public final static int UNKNOWN = -1;
    public final static int SHARE_USAGE_DATA = 0;
    public final static int FIND_OUT_ABOUT_CAST_PRIVACY = 1;
    public final static int FIND_OUT_HOW_TO_CAST = 2;
    public final static int FIND_OUT_ABOUT_CAST_GROUPS = 3;
    public final static int CREATE_MULTIROOM_GROUP = 4;
    public final static int CAST_ENABLED_APPS = 5;
    public final static int GOOGLE_TERMS_OF_SERVICE = 6;
    public final static int GOOGLE_PRIVACY_POLICY = 7;
    public final static int OPEN_SOURCE_LICENSES = 8;
}
