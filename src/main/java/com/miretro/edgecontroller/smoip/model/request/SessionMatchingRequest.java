package com.miretro.edgecontroller.smoip.model.request;

/**
 * Params of /session/matching.
 */
public class SessionMatchingRequest extends RequestParam {
}
