package com.miretro.edgecontroller.smoip.model;

import com.google.gson.annotations.SerializedName;
import java.util.List;

/**
 * The type Enum type spec, i.e. a choice among values.
 * 
 * {"readonly": false, "type": "enum", "values": ["off", "on"]}
 */
public class EnumTypeSpec extends TypeSpec {
    @SerializedName("values")
    private List<String> enumeration;

    public List<String> getEnumeration() { return enumeration; }

    public void setEnumeration(List<String> enumeration) { this.enumeration = enumeration; }
}
