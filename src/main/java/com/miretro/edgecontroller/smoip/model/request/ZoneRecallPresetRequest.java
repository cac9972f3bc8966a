/*
 * Carries the preset number to recall, for the zone named by the inherited zone field.
 */
package com.miretro.edgecontroller.smoip.model.request;

/**
 * Params of /zone/recall_preset.
 */
public class ZoneRecallPresetRequest extends ZoneRequest {
    private Integer preset;

    public Integer getPreset() { return preset; }

    public void setPreset(Integer preset) { this.preset = preset; }
}
