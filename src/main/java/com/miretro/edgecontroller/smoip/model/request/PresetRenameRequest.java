package com.miretro.edgecontroller.smoip.model.request;

/**
 * Params of /presets/rename.
 */
public class PresetRenameRequest extends RequestParam {
}
