package com.miretro.edgecontroller.smoip.model.request;

/**
 * Params of /presets/move.
 */
public class PresetMoveRequest extends RequestParam {
}
