/*
 * Player states as the device reports them in lowercase. Gson maps "stop", "play" and "pause" to
 * STOPPED, PLAYING and PAUSED.
 */
package com.miretro.edgecontroller.model;

import com.google.gson.annotations.SerializedName;

public enum PlayState {

    @SerializedName("not_ready")
    NOT_READY,
    @SerializedName("ready")
    READY,
    @SerializedName("stop")
    STOPPED,
    @SerializedName("play")
    PLAYING,
    @SerializedName("pause")
    PAUSED,
    @SerializedName("connecting")
    CONNECTING,
    @SerializedName("buffering")
    BUFFERING,
    @SerializedName("skipping")
    SKIPPING,
    @SerializedName("seeking")
    SEEKING
}
