package com.miretro.edgecontroller.smoip.model;

/**
 * The Wi-Fi signal strength, 0 to 100.
 */
public class Signal {
    private Integer signal;

    public Integer getSignal() { return signal; }

    public void setSignal(Integer signal) { this.signal = signal; }
}
