/*
 * Gson model of the /system/info reply. The annotated fields are filled from their JSON keys and
 * are only read back through getters. host and castSetup are transient, which Gson skips in both
 * directions, so they stay null and false until discovery calls their setters.
 */
package com.miretro.edgecontroller.smoip.model;

import com.google.gson.annotations.SerializedName;

import java.net.InetAddress;
import java.util.List;

/**
 * The data of /system/info. host and castSetup are not part of the reply: discovery fills them in.
 */
public class Info {
    @SerializedName("name")
    private String name;
    @SerializedName("model")
    private String model;
    @SerializedName("udn")
    private String udn;
    /**
     * The JSON key unit_id maps onto the camel-case field.
     */
    @SerializedName("unit_id")
    private String unitId;
    @SerializedName("timezone")
    private String timezone;
    /**
     * One entry per component; this is null if the reply has no versions key.
     */
    @SerializedName("versions")
    private List<Version> versions;

    /**
     * Transient, so it never appears in JSON and survives only in this object.
     */
    private transient InetAddress host;
    private transient boolean castSetup;

    /**
     * A component name paired with its version string, filled only by Gson since it has no
     * setters.
     */
    public static class Version {
        @SerializedName("component")
        private String component;
        @SerializedName("version")
        private String version;

        public String getComponent() { return component; }

        public String getVersion() { return version; }
    }

    public String getName() { return name; }

    public String getModel() { return model; }

    public String getUdn() { return udn; }

    public String getUnitId() { return unitId; }

    public String getTimezone() { return timezone; }

    public List<Version> getVersions() { return versions; }

    public InetAddress getHost() { return host; }

    public void setHost(InetAddress host) { this.host = host; }

    public boolean isCastSetup() { return castSetup; }

    public void setCastSetup(boolean castSetup) { this.castSetup = castSetup; }
}
