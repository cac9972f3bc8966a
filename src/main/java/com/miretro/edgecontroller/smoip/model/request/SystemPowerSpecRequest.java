package com.miretro.edgecontroller.smoip.model.request;

/**
 * Params of /system/power/spec.
 */
public class SystemPowerSpecRequest extends RequestParam {
}
