/*
 * One address of the unit with its netmask and gateway, kept as the strings received, without
 * parsing or checks.
 */
package com.miretro.edgecontroller.smoip.model;

/**
 * An address of the unit, from ip_info.
 */
public class Ip {
    private String address;
    private String netmask;
    private String gateway;

    public String getAddress() { return address; }

    public void setAddress(String address) { this.address = address; }

    public String getNetmask() { return netmask; }

    public void setNetmask(String netmask) { this.netmask = netmask; }

    public String getGateway() { return gateway; }

    public void setGateway(String gateway) { this.gateway = gateway; }
}
