package com.miretro.edgecontroller.smoip.model

import com.google.gson.annotations.SerializedName

/**
 * This describes the state of the repeat mode. A value of ONE will cause the player to
 * play the same track over and over again, ALL will loop the track/album/playlist over and over again and OFF will
 * not repeat so once the media has reached the end it will stop.
 */
enum class ModeRepeat {
    /**
     * Gson maps these lowercase wire strings to the constants; an unrecognised string deserializes
     * to null.
     */
    @SerializedName("all")
    ALL,
    @SerializedName("off")
    OFF,
    @SerializedName("one")
    ONE,
}
