package com.miretro.edgecontroller.smoip.model.request;

/**
 * Params of /presets/add.
 */
public class PresetAddRequest extends RequestParam {
}
