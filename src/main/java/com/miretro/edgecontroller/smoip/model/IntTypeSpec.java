package com.miretro.edgecontroller.smoip.model;

import com.google.gson.annotations.SerializedName;

/**
 * The type Int type spec, i.e. integers within a range.
 * 
 * {"readonly": false, "type": "int", "min": -100, "max": 100}
 */
public class IntTypeSpec extends TypeSpec {
    @SerializedName("min")
    private Integer minimum;
    @SerializedName("max")
    private Integer maximum;

    public Integer getMinimum() { return minimum; }

    public void setMinimum(Integer minimum) { this.minimum = minimum; }

    public Integer getMaximum() { return maximum; }

    public void setMaximum(Integer maximum) { this.maximum = maximum; }
}
