/*
 * Holds a zone's basic state as read through Gson: the selected source, power, mute, pre-amp mode
 * and volume in three forms. Each field is bound to its snake_case JSON key by @SerializedName.
 * The boolean getters use the get prefix rather than is.
 */
package com.miretro.edgecontroller.smoip.model;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings({"unused", "RedundantSuppression"})
public class ZoneState
{
    // Null when the key is missing; the booleans fall back to false and the ints to zero.
    @SerializedName("source")
    private String source;

    @SerializedName("power")
    private boolean power;

    @SerializedName("mute")
    private boolean mute;

    @SerializedName("pre_amp_mode")
    private boolean preampMode;

    // Volume is kept three ways, as step, percent and dB, each in its own int; nothing here
    // derives one from another or keeps them in step.
    @SerializedName("volume_step")
    private int volumeStep;

    @SerializedName("volume_percent")
    private int volumePercent;

    @SerializedName("volume_db")
    private int volumeDb;

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public boolean getPower() {
        return power;
    }

    public void setPower(boolean power) {
        this.power = power;
    }

    public boolean getMute() {
        return mute;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }

    public boolean getPreampMode() {
        return preampMode;
    }

    public void setPreampMode(boolean preampMode) {
        this.preampMode = preampMode;
    }

    public int getVolumeStep() {
        return volumeStep;
    }

    public void setVolumeStep(int volumeStep) {
        this.volumeStep = volumeStep;
    }

    public int getVolumePercent() {
        return volumePercent;
    }

    public void setVolumePercent(int volumePercent) {
        this.volumePercent = volumePercent;
    }

    public int getVolumeDb() {
        return volumeDb;
    }

    public void setVolumeDb(int volumeDb) {
        this.volumeDb = volumeDb;
    }
}
