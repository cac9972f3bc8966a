package com.miretro.edgecontroller.smoip.model.request;

/**
 * Params of /system/network/wireless.
 */
public class SystemNetworkWirelessRequest extends RequestParam {
}
