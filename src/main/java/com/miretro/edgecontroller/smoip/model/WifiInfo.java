package com.miretro.edgecontroller.smoip.model;

/**
 * A Wi-Fi network that the unit sees. An encryption of "none" is an open network.
 */
public class WifiInfo {
    private String name;
    private String ssid;
    private String encryption;
    private int signal;

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    public String getSsid() { return ssid; }

    public void setSsid(String ssid) { this.ssid = ssid; }

    public String getEncryption() { return encryption; }

    public void setEncryption(String encryption) { this.encryption = encryption; }

    public int getSignal() { return signal; }

    public void setSignal(int signal) { this.signal = signal; }
}
