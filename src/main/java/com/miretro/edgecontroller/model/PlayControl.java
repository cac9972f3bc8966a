/*
 * Playback commands. Gson reads and writes each one as the upper-case string with the same
 * spelling.
 */
package com.miretro.edgecontroller.model;

import com.google.gson.annotations.SerializedName;

public enum PlayControl {

    @SerializedName("PLAY")
    PLAY,
    @SerializedName("STOP")
    STOP,
    @SerializedName("TOGGLE")
    TOGGLE,
    @SerializedName("PAUSE")
    PAUSE,
    @SerializedName("SKIP")
    SKIP,
    @SerializedName("SEEK")
    SEEK,
    @SerializedName("SHUFFLE")
    SHUFFLE,
    @SerializedName("REPEAT")
    REPEAT
}
