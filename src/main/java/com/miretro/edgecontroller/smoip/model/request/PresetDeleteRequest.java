/*
 * Params of /presets/delete: the slot to delete, boxed so it stays null and out of the JSON when
 * unset.
 */
package com.miretro.edgecontroller.smoip.model.request;

/**
 * Params of /presets/delete.
 */
public class PresetDeleteRequest extends RequestParam {
    private Integer preset;

    public Integer getPreset() { return preset; }

    public void setPreset(Integer preset) { this.preset = preset; }
}
