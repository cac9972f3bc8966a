/*
 * Holds one entry of the lookup service's JSON list, binding the keys serial, internalip and udn
 * to fields by their explicit names. UnitRediscover reads only internalip, which it uses as the
 * address to probe for each listed unit.
 */
package com.miretro.edgecontroller.selectunit.model;

import com.google.gson.annotations.SerializedName;

public class Lookup {


    @SerializedName("serial")
    private String serial;
    @SerializedName("internalip")
    private String internalip;
    @SerializedName("udn")
    private String udn;

    public String getSerial() {
        return serial;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public String getInternalip() {
        return internalip;
    }

    public void setInternalip(String internalip) {
        this.internalip = internalip;
    }

    public String getUdn() {
        return udn;
    }

    public void setUdn(String udn) {
        this.udn = udn;
    }
}
