/*
 * Holds the power path's parameters: a power value, a match value, a standby mode and an auto
 * power-down integer, each null until set. Through UpdatableRequestParam it also carries the
 * update field, so the same request can subscribe to the path or cancel it.
 */
package com.miretro.edgecontroller.smoip.model.request;

/**
 * Params of /system/power.
 */
public class SystemPowerRequest extends UpdatableRequestParam {
    private String power;
    private String match;
    private String standbyMode;
    private Integer autoPowerDown;

    public String getPower() { return power; }

    public void setPower(String power) { this.power = power; }

    public String getMatch() { return match; }

    public void setMatch(String match) { this.match = match; }

    public String getStandbyMode() { return standbyMode; }

    public void setStandbyMode(String standbyMode) { this.standbyMode = standbyMode; }

    public Integer getAutoPowerDown() { return autoPowerDown; }

    public void setAutoPowerDown(Integer autoPowerDown) { this.autoPowerDown = autoPowerDown; }
}
