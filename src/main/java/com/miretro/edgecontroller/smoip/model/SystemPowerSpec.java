/*
 * Gson model of what each power setting accepts: power and standby mode as EnumTypeSpec, and auto
 * power down as IntTypeSpec. It mirrors SystemPower field by field with the same JSON keys, so one
 * spec field describes one SystemPower field.
 */
package com.miretro.edgecontroller.smoip.model;

import com.google.gson.annotations.SerializedName;

public class SystemPowerSpec {
    /**

     * "power": {
     * "readonly": false,
     * "type": "enum",
     * "values": ["off", "on"]
     * },
     * "standby_mode": {
     * "readonly": false,
     * "type": "enum",
     * "values": ["NETWORK", "ECO_MODE"]
     * },
     * "auto_power_down": {
     * "readonly": false,
     * "type": "int"
     * }
     */
    @SerializedName("power")
    private EnumTypeSpec power;

    @SerializedName("standby_mode")
    private EnumTypeSpec standbyMode;

    /**
     * This is an IntTypeSpec and not an EnumTypeSpec, because auto power down takes a number and
     * not a fixed list of values.
     */
    @SerializedName("auto_power_down")
    private IntTypeSpec autoPowerDown;

    public EnumTypeSpec getPower() {
        return power;
    }

    public void setPower(EnumTypeSpec power) {
        this.power = power;
    }

    public EnumTypeSpec getStandbyMode() {
        return standbyMode;
    }

    public void setStandbyMode(EnumTypeSpec standbyMode) {
        this.standbyMode = standbyMode;
    }

    public IntTypeSpec getAutoPowerDown() {
        return autoPowerDown;
    }

    public void setAutoPowerDown(IntTypeSpec autoPowerDown) {
        this.autoPowerDown = autoPowerDown;
    }
}
