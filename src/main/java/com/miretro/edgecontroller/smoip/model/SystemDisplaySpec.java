package com.miretro.edgecontroller.smoip.model;

public class SystemDisplaySpec {
    /**
     * "brightness": {
     * "readonly": false,
     * "type": "enum",
     * "values": ["off", "dim", "bright"]
     * }

     */
    private EnumTypeSpec brightness;

    public EnumTypeSpec getBrightness() {
        return brightness;
    }
}
