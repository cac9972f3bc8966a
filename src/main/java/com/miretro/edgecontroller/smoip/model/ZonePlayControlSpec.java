/*
 * Describes which play controls a zone offers and the value type of each. The Gson @SerializedName
 * annotations map the snake_case JSON keys onto the camelCase fields, using the same keys as
 * ZonePlayState. Any control whose key is missing from the JSON stays null.
 */
package com.miretro.edgecontroller.smoip.model;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings({"unused", "RedundantSuppression"})
public class ZonePlayControlSpec
{
    @SerializedName("action")
    private EnumTypeSpec action;

    @SerializedName("queue_index")
    private BoolTypeSpec queueIndex;

    @SerializedName("position")
    private BoolTypeSpec position;

    @SerializedName("mode_repeat")
    private BoolTypeSpec modeRepeat;

    @SerializedName("mode_shuffle")
    private BoolTypeSpec modeShuffle;

    // The only control with an int spec: action has an enum spec and the other four have boolean
    // specs.
    @SerializedName("skip_track")
    private IntTypeSpec skipTrack;

    public EnumTypeSpec getAction() {
        return action;
    }

    public void setAction(EnumTypeSpec action) {
        this.action = action;
    }

    public BoolTypeSpec getQueueIndex() {
        return queueIndex;
    }

    public void setQueueIndex(BoolTypeSpec queueIndex) {
        this.queueIndex = queueIndex;
    }

    public BoolTypeSpec getPosition() {
        return position;
    }

    public void setPosition(BoolTypeSpec position) {
        this.position = position;
    }

    public BoolTypeSpec getModeRepeat() {
        return modeRepeat;
    }

    public void setModeRepeat(BoolTypeSpec modeRepeat) {
        this.modeRepeat = modeRepeat;
    }

    public BoolTypeSpec getModeShuffle() {
        return modeShuffle;
    }

    public void setModeShuffle(BoolTypeSpec modeShuffle) {
        this.modeShuffle = modeShuffle;
    }

    public IntTypeSpec getSkipTrack() {
        return skipTrack;
    }

    public void setSkipTrack(IntTypeSpec skipTrack) {
        this.skipTrack = skipTrack;
    }
}
