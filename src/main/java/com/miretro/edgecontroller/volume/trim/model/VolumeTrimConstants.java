/*
 * Fixed trim range, -60 to 60, adjusted in steps of 5.
 */
package com.miretro.edgecontroller.volume.trim.model;

public class VolumeTrimConstants {

    public static final Integer MIN_TRIM_CB = -60;
    public static final Integer MAX_TRIM_CB = 60;
    public static final Integer TRIM_STEP_CB = 5;
}
