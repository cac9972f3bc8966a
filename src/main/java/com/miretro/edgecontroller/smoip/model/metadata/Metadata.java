/*
 * Abstract base of the now-playing metadata; the "class" value names which subclass is built.
 * Subclasses add their own fields on top of source, artUrl and name.
 */
package com.miretro.edgecontroller.smoip.model.metadata;

import com.google.gson.annotations.SerializedName;

/**
 * What is playing, from the metadata of /zone/play_state. The "class" key picks the subclass
 * (MetadataDeserializer).
 */
public abstract class Metadata {
    /**
     * "class" is a Java keyword, so the JSON key is mapped onto a field with another name.
     */
    @SerializedName("class")
    private String metadataClass;
    private String source;
    private String artUrl;
    private String name;

    public String getMetadataClass() { return metadataClass; }

    public void setMetadataClass(String metadataClass) { this.metadataClass = metadataClass; }

    public String getSource() { return source; }

    public void setSource(String source) { this.source = source; }

    public String getArtUrl() { return artUrl; }

    public void setArtUrl(String artUrl) { this.artUrl = artUrl; }

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    @Override
    public String toString() {
        // Uses the runtime class name, so a Radio prints as "Radio{class=..., source=...,
        // name=...}".
        return getClass().getSimpleName() + "{class=" + metadataClass + ", source=" + source + ", name=" + name + "}";
    }

}
