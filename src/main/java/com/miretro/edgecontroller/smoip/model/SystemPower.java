/*
 * Gson model of power settings: the power state as a raw String, a standby mode and an auto power
 * down value. Because power is a String and not an enum, any power text the device sends is kept
 * as it is. An unknown standby mode, in contrast, reads as null.
 */
package com.miretro.edgecontroller.smoip.model;

import com.google.gson.annotations.SerializedName;

public class SystemPower {

    @SerializedName("power")
    private String power;

    @SerializedName("standby_mode")
    private StandbyMode standbyMode;

    /**
     * This is a primitive int, so a missing key reads 0.
     */
    @SerializedName("auto_power_down")
    private int autoPowerDown;

    /**
     * 
     * @return
     *     The power
     */
    public String getPower() {
        return power;
    }

    /**
     * 
     * @param power
     *     The power
     */
    public void setPower(String power) {
        this.power = power;
    }

    /**
     * 
     * @return
     *     The standbyMode
     */
    public StandbyMode getStandbyMode() {
        return standbyMode;
    }

    /**
     * 
     * @param standbyMode
     *     The standby_mode
     */
    public void setStandbyMode(StandbyMode standbyMode) {
        this.standbyMode = standbyMode;
    }

    /**
     * 
     * @return
     *     The autoPowerDown
     */
    public int getAutoPowerDown() {
        return autoPowerDown;
    }

    /**
     * 
     * @param autoPowerDown
     *     The auto_power_down
     */
    public void setAutoPowerDown(int autoPowerDown) {
        this.autoPowerDown = autoPowerDown;
    }

    /**
     * The JSON names are upper case and match the constant names, and getValue returns that same
     * text, so NETWORK gives "NETWORK".
     */
    public enum StandbyMode {
        @SerializedName("NETWORK") NETWORK("NETWORK"),
        @SerializedName("ECO_MODE") ECO_MODE("ECO_MODE");
        private final String value;

        StandbyMode(String v) {
            value = v;
        }

        public String getValue() {
            return value;
        }

    }
}
