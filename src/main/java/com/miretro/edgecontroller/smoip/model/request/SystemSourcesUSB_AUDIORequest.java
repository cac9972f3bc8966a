package com.miretro.edgecontroller.smoip.model.request;

/**
 * Params of /system/sources/USB_AUDIO.
 */
public class SystemSourcesUSB_AUDIORequest extends RequestParam {
}
