/*
 * Gson model of Wi-Fi state: the WifiInfo in use and a list of available ones. Both are read from
 * the keys current and available with no renaming.
 */
package com.miretro.edgecontroller.smoip.model;

import java.util.List;

@SuppressWarnings("unused")
public class SystemNetworkWireless {
    private WifiInfo current;
    private List<WifiInfo> available;

    public WifiInfo getCurrent() {
        return current;
    }

    public void setCurrent(WifiInfo current) {
        this.current = current;
    }

    public List<WifiInfo> getAvailable() {
        return available;
    }

    public void setAvailable(List<WifiInfo> available) {
        this.available = available;
    }
}
