/*
 * Gson model of display settings holding one brightness level. Each Brightness constant also keeps
 * its JSON text in value, so getValue returns the text Gson writes; for example, DIM gives "dim".
 * Under Gson, an unknown brightness string reads as null.
 */
package com.miretro.edgecontroller.smoip.model;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class SystemDisplay {

    @SerializedName("brightness")
    private Brightness brightness;

    public Brightness getBrightness() {
        return brightness;
    }

    public void setBrightness(Brightness brightness) {
        this.brightness = brightness;
    }

    public enum Brightness {

        @SerializedName("off") OFF("off"),
        @SerializedName("dim") DIM("dim"),
        @SerializedName("bright") BRIGHT("bright");
        private final String value;

        Brightness(String v) {
            value = v;
        }

        public String getValue() {
            return value;
        }

    }

}
