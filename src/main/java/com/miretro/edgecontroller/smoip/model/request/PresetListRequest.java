package com.miretro.edgecontroller.smoip.model.request;

/**
 * Params of /presets/list.
 */
public class PresetListRequest extends RequestParam {
}
