package com.miretro.edgecontroller.smoip.model.request;

/**
 * Params of /session/begin.
 */
public class SessionBeginRequest extends RequestParam {
}
