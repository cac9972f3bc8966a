/*
 * Gson model of one preset slot in a /presets/list reply. Only is_playing has an explicit key; the
 * other fields take their JSON key from the field name under whatever naming policy the Gson
 * instance applies.
 */
package com.miretro.edgecontroller.smoip.model;

import com.google.gson.annotations.SerializedName;

/**
 * One preset slot from /presets/list.
 */
public class Preset {
    /**
     * A primitive, so a reply without an id leaves it at 0.
     */
    private int id;
    private String name;
    private String type;
    private String artUrl;
    /**
     * The JSON key is_playing is mapped onto the field playing.
     */
    @SerializedName("is_playing")
    private boolean playing;

    public int getId() { return id; }

    public void setId(int id) { this.id = id; }

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    public String getType() { return type; }

    public void setType(String type) { this.type = type; }

    public String getArtUrl() { return artUrl; }

    public void setArtUrl(String artUrl) { this.artUrl = artUrl; }

    public boolean isPlaying() { return playing; }

    public void setPlaying(boolean playing) { this.playing = playing; }
}
