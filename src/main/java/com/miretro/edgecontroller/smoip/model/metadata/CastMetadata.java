/*
 * Extends Track with one extra field, the playback_source string. Gson reads it from the JSON key
 * of that name, and it stays null when the key is absent.
 */
package com.miretro.edgecontroller.smoip.model.metadata;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings({"unused", "RedundantSuppression"})
public class CastMetadata extends Track
{
    @SerializedName("playback_source")
    private String playbackSource;

    public String getPlaybackSource() {
        return playbackSource;
    }

    public void setPlaybackSource(String playbackSource) {
        this.playbackSource = playbackSource;
    }
}
