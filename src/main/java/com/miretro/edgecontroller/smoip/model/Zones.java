/*
 * Gson model of the /system/zones reply, one string per zone.
 */
package com.miretro.edgecontroller.smoip.model;

import java.util.List;

/**
 * The data of /system/zones.
 */
public class Zones {
    private List<String> zones;

    public List<String> getZones() { return zones; }

    public void setZones(List<String> zones) { this.zones = zones; }
}
