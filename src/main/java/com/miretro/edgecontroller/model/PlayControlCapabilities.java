/*
 * Gson model for the list of playback commands a source accepts, read from the play_control_spec
 * field.
 */
package com.miretro.edgecontroller.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class PlayControlCapabilities {

    /**
     * Starts as an empty list, which Gson keeps when the field is absent, because the class has a
     * no-argument constructor.
     */
    @SerializedName("play_control_spec")
    private List<PlayControl> playControlSpec = new ArrayList<>();

    public List<PlayControl> getPlayControlSpec() {
        return playControlSpec;
    }

    public void setPlayControlSpec(List<PlayControl> playControlSpec) {
        this.playControlSpec = playControlSpec;
    }
}
