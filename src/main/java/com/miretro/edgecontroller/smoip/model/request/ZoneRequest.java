/*
 * Base for zone requests that have no update field; it adds only the zone string.
 */
package com.miretro.edgecontroller.smoip.model.request;

/**
 * Params of a /zone/* request.
 */
public class ZoneRequest extends RequestParam {
    private String zone;

    public String getZone() { return zone; }

    public void setZone(String zone) { this.zone = zone; }
}
