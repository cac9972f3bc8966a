package com.miretro.edgecontroller.smoip.model.request;

/**
 * Params of /zone/save_preset.
 */
public class ZoneSavePresetRequest extends ZoneRequest {
}
