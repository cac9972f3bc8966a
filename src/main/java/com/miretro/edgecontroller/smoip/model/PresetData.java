/*
 * Gson model of the /presets/list reply; presets stays null when the key is missing.
 */
package com.miretro.edgecontroller.smoip.model;

import java.util.List;

/**
 * The data of /presets/list.
 */
public class PresetData {
    private List<Preset> presets;

    public List<Preset> getPresets() { return presets; }

    public void setPresets(List<Preset> presets) { this.presets = presets; }
}
