/*
 * Extends Track with the playback_source string, which Gson binds to that JSON key and leaves null
 * when absent; it has the same shape as CastMetadata.
 */
package com.miretro.edgecontroller.smoip.model.metadata;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings({"unused", "RedundantSuppression"})
public class SpotifyMetadata extends Track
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
