package com.miretro.edgecontroller.smoip.model.request;

/**
 * Params of a /zone/* request that can subscribe.
 */
public class UpdatableZoneRequest extends UpdatableRequestParam {
    private String zone;

    public String getZone() { return zone; }

    public void setZone(String zone) { this.zone = zone; }
}
