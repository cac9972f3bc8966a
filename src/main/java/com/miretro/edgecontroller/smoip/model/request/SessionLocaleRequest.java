package com.miretro.edgecontroller.smoip.model.request;

/**
 * Params of /session/locale.
 */
public class SessionLocaleRequest extends RequestParam {
}
