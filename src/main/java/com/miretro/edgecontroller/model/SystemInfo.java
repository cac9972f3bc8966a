package com.miretro.edgecontroller.model;

import java.util.HashMap;
import java.util.Map;

/**
 * The unit's name, model, id, timezone and component versions. A new one has an empty name and
 * no versions, as the control point hands it on when the unit does not answer.
 */
public class SystemInfo {
    private String name = "";
    private String model;
    private String udn;
    private String unitId;
    private String timezone;
    private Map<String, String> versions = new HashMap<>();

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    public String getModel() { return model; }

    public void setModel(String model) { this.model = model; }

    public String getUdn() { return udn; }

    public void setUdn(String udn) { this.udn = udn; }

    public String getUnitId() { return unitId; }

    public void setUnitId(String unitId) { this.unitId = unitId; }

    public String getTimezone() { return timezone; }

    public void setTimezone(String timezone) { this.timezone = timezone; }

    public Map<String, String> getVersions() { return versions; }

    public void setVersions(Map<String, String> versions) { this.versions = versions; }
}
