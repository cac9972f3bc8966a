/*
 * Gson model of the /system/sources reply; sources stays null when the key is missing.
 */
package com.miretro.edgecontroller.smoip.model;

import java.util.List;

/**
 * The data of /system/sources.
 */
public class SourceData {
    private List<Source> sources;

    public List<Source> getSources() { return sources; }

    public void setSources(List<Source> sources) { this.sources = sources; }
}
