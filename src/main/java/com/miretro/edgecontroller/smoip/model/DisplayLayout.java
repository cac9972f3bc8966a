/*
 * Gson model of a display layout: a class name and a list of lines. The JSON key "class" is a Java
 * keyword, so it is read into displayClass through SerializedName.
 */
package com.miretro.edgecontroller.smoip.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DisplayLayout {

    @SerializedName("class")
    private String displayClass;

    private List<DisplayLayoutLine> lines = null;

    public String getDisplayClass() {
        return displayClass;
    }

    public void setDisplayClass(String displayClass) {
        this.displayClass = displayClass;
    }

    public List<DisplayLayoutLine> getLines() {
        return lines;
    }

    public void setLines(List<DisplayLayoutLine> lines) {
        this.lines = lines;
    }

}
