package com.miretro.edgecontroller.smoip.model.request;

/**
 * Params of /metadata/display_layout.
 */
public class DisplayLayoutRequest extends RequestParam {
}
