/*
 * Holds the parameters for the network path: a DHCP flag, the wireless network's SSID, name,
 * encryption and key, and a flag to delay a forced update. Every field is a boxed type, so each
 * one stays null until a caller sets it. It extends RequestParam rather than
 * UpdatableRequestParam, which is the class that adds the update field.
 */
package com.miretro.edgecontroller.smoip.model.request;

/**
 * Params of /system/network.
 */
public class SystemNetworkRequest extends RequestParam {
    private Boolean dhcp;
    private String wirelessSsid;
    private String wirelessName;
    private String wirelessEncryption;
    private String wirelessKey;
    private Boolean delayForcedUpdate;

    public Boolean getDhcp() { return dhcp; }

    public void setDhcp(Boolean dhcp) { this.dhcp = dhcp; }

    public String getWirelessSsid() { return wirelessSsid; }

    public void setWirelessSsid(String wirelessSsid) { this.wirelessSsid = wirelessSsid; }

    public String getWirelessName() { return wirelessName; }

    public void setWirelessName(String wirelessName) { this.wirelessName = wirelessName; }

    public String getWirelessEncryption() { return wirelessEncryption; }

    public void setWirelessEncryption(String wirelessEncryption) { this.wirelessEncryption = wirelessEncryption; }

    public String getWirelessKey() { return wirelessKey; }

    public void setWirelessKey(String wirelessKey) { this.wirelessKey = wirelessKey; }

    public Boolean getDelayForcedUpdate() { return delayForcedUpdate; }

    public void setDelayForcedUpdate(Boolean delayForcedUpdate) { this.delayForcedUpdate = delayForcedUpdate; }
}
