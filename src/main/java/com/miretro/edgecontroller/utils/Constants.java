package com.miretro.edgecontroller.utils;

public class Constants {
    /**
     * The longest unit name the app sends or shows.
     */
    public static final int UNIT_NAME_MAX_LENGTH = 32;
}
