/*
 * Params of /system/display; the brightness is a string and stays null when unset.
 */
package com.miretro.edgecontroller.smoip.model.request;

/**
 * Params of /system/display.
 */
public class SystemDisplayRequest extends UpdatableRequestParam {
    private String brightness;

    public String getBrightness() { return brightness; }

    public void setBrightness(String brightness) { this.brightness = brightness; }
}
