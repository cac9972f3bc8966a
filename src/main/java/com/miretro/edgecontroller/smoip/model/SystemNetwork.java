/*
 * Gson model of network state: the kind of connection as one of three Connection constants, plus
 * its IpInfo. Under Gson, a connection string other than wired, wireless or ap leaves the field
 * null.
 */
package com.miretro.edgecontroller.smoip.model;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class SystemNetwork {

    @SerializedName("connection")
    private Connection connection;

    @SerializedName("ip_info")
    private IpInfo ipInfo;

    public Connection getConnection() {
        return connection;
    }

    public void setConnection(Connection connection) {
        this.connection = connection;
    }

    public IpInfo getIpInfo() {
        return ipInfo;
    }

    public void setIpInfo(IpInfo ipInfo) {
        this.ipInfo = ipInfo;
    }

    public enum Connection {
        @SerializedName("wired") WIRED,
        @SerializedName("wireless") WIRELESS,
        @SerializedName("ap") AP
    }
}
