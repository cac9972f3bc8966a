/*
 * Gson model of supported services, which holds only the tidal flag. The flag stays false unless
 * the JSON sets it, and toString prints it.
 */
package com.miretro.edgecontroller.smoip.model;

import com.google.gson.annotations.SerializedName;

public class Services {

    @SerializedName("tidal")
    private boolean tidal = false;

    public boolean isTidalSupported() {
        return tidal;
    }
    public void setTidalSupported(boolean tidal) {
        this.tidal = tidal;
    }

    @Override
    public String toString() {
        return "Services{" +
            "tidal=" + tidal +
            '}';
    }
}
