/*
 * Holds a zone's playback snapshot as Gson reads it from JSON: play state, place in the queue,
 * position bounds, repeat and shuffle modes, skip settings and track metadata. Each field's
 * @SerializedName gives its snake_case key. The class is a plain mutable bean whose setters check
 * nothing, and toString prints every field for logging.
 */
package com.miretro.edgecontroller.smoip.model;

import com.miretro.edgecontroller.model.PlayState;
import com.miretro.edgecontroller.smoip.model.metadata.Metadata;
import com.google.gson.annotations.SerializedName;

@SuppressWarnings({"unused", "RedundantSuppression"})
public class ZonePlayState
{
    // Starts as an empty string, not null. Gson keeps this default when the JSON has no action
    // key, because the implicit no-arg constructor runs the field initializers before any fields
    // are filled.
    @SerializedName("action")
    private String action = "";

    // Left null when the key is missing, so callers of getState must handle null.
    @SerializedName("state")
    private PlayState state;

    @SerializedName("presettable")
    private boolean presettable;

    @SerializedName("queue_index")
    private int queueIndex;

    @SerializedName("queue_length")
    private int queueLength;

    @SerializedName("queue_id")
    private int queueId;

    // Nothing here keeps position between positionMin and positionMax; all three are stored as
    // received and are zero by default.
    @SerializedName("position")
    private int position;

    @SerializedName("position_max")
    private int positionMax;

    @SerializedName("position_min")
    private int positionMin;

    // Defaults to OFF, so a missing key reads as repeat off rather than null. Shuffle, by
    // contrast, is kept as a raw string with an empty default.
    @SerializedName("mode_repeat")
    private ModeRepeat modeRepeat = ModeRepeat.OFF;

    @SerializedName("mode_shuffle")
    private String modeShuffle = "";

    @SerializedName("skip_track")
    private int skipTrack;

    @SerializedName("skip_repeat")
    private int skipRepeat;

    @SerializedName("skip_interval")
    private int skipInterval;

    // Declared as the base Metadata type and left null when the key is missing; toString prints it
    // through its own toString, or as null.
    @SerializedName("metadata")
    private Metadata metadata;

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public PlayState getState() {
        return state;
    }

    public void setState(PlayState state) {
        this.state = state;
    }

    public boolean isPresettable() {
        return presettable;
    }

    public void setPresettable(boolean presettable) {
        this.presettable = presettable;
    }

    public int getQueueIndex() {
        return queueIndex;
    }

    public void setQueueIndex(int queueIndex) {
        this.queueIndex = queueIndex;
    }

    public int getQueueLength() {
        return queueLength;
    }

    public void setQueueLength(int queueLength) {
        this.queueLength = queueLength;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getPositionMax() {
        return positionMax;
    }

    public void setPositionMax(int positionMax) {
        this.positionMax = positionMax;
    }

    public int getPositionMin() {
        return positionMin;
    }

    public void setPositionMin(int positionMin) {
        this.positionMin = positionMin;
    }

    public ModeRepeat getModeRepeat() {
        return modeRepeat;
    }

    public void setModeRepeat(ModeRepeat modeRepeat) {
        this.modeRepeat = modeRepeat;
    }

    public String getModeShuffle() {
        return modeShuffle;
    }

    public void setModeShuffle(String modeShuffle) {
        this.modeShuffle = modeShuffle;
    }

    public int getSkipTrack() {
        return skipTrack;
    }

    public void setSkipTrack(int skipTrack) {
        this.skipTrack = skipTrack;
    }

    public int getSkipRepeat() {
        return skipRepeat;
    }

    public void setSkipRepeat(int skipRepeat) {
        this.skipRepeat = skipRepeat;
    }

    public int getSkipInterval() {
        return skipInterval;
    }

    public void setSkipInterval(int skipInterval) {
        this.skipInterval = skipInterval;
    }

    public Metadata getMetadata() {
        return metadata;
    }

    public void setMetadata(Metadata metadata) {
        this.metadata = metadata;
    }

    // The queueId accessors come last, although the field is declared beside the other queue
    // fields.
    public int getQueueId() {
        return queueId;
    }

    public void setQueueId(int queueId) {
        this.queueId = queueId;
    }

    @Override
    public String toString() {
        // Lists the fields in declaration order, with queueId after queueLength, and quotes only
        // the two string fields; a null state or metadata prints as the word null.
        return "ZonePlayState{" +
                "action='" + action + '\'' +
                ", state=" + state +
                ", presettable=" + presettable +
                ", queueIndex=" + queueIndex +
                ", queueLength=" + queueLength +
                ", queueId=" + queueId +
                ", position=" + position +
                ", positionMax=" + positionMax +
                ", positionMin=" + positionMin +
                ", modeRepeat=" + modeRepeat +
                ", modeShuffle='" + modeShuffle + '\'' +
                ", skipTrack=" + skipTrack +
                ", skipRepeat=" + skipRepeat +
                ", skipInterval=" + skipInterval +
                ", metadata=" + metadata +
                '}';
    }
}
