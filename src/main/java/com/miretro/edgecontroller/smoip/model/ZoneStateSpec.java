/*
 * Describes the zone state controls as type specs, one per ZoneState field and under the same JSON
 * keys, so each value in ZoneState can be matched to its spec by key. The source gets an enum
 * spec, the three flags get boolean specs and the three volume forms get int specs. Any key
 * missing from the JSON leaves its field null.
 */
package com.miretro.edgecontroller.smoip.model;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class ZoneStateSpec
{
    @SerializedName("source")
    private EnumTypeSpec source;

    @SerializedName("power")
    private BoolTypeSpec power;

    @SerializedName("mute")
    private BoolTypeSpec mute;

    @SerializedName("pre_amp_mode")
    private BoolTypeSpec preampMode;

    @SerializedName("volume_step")
    private IntTypeSpec volumeStep;

    @SerializedName("volume_percent")
    private IntTypeSpec volumePercent;

    @SerializedName("volume_db")
    private IntTypeSpec volumeDB;

    public EnumTypeSpec getSource() {
        return source;
    }

    public void setSource(EnumTypeSpec source) {
        this.source = source;
    }

    public BoolTypeSpec getPower() {
        return power;
    }

    public void setPower(BoolTypeSpec power) {
        this.power = power;
    }

    public BoolTypeSpec getMute() {
        return mute;
    }

    public void setMute(BoolTypeSpec mute) {
        this.mute = mute;
    }

    /**
     * These accessors are spelled PreAmpMode and VolumeDB, while ZoneState spells them PreampMode
     * and VolumeDb, so code moving between the two classes must use each class's own spelling.
     */
    public BoolTypeSpec getPreAmpMode() {
        return preampMode;
    }

    public void setPreAmpMode(BoolTypeSpec preampMode) {
        this.preampMode = preampMode;
    }

    public IntTypeSpec getVolumeStep() {
        return volumeStep;
    }

    public void setVolumeStep(IntTypeSpec volumeStep) {
        this.volumeStep = volumeStep;
    }

    public IntTypeSpec getVolumePercent() {
        return volumePercent;
    }

    public void setVolumePercent(IntTypeSpec volumePercent) {
        this.volumePercent = volumePercent;
    }

    public IntTypeSpec getVolumeDB() {
        return volumeDB;
    }

    public void setVolumeDB(IntTypeSpec volumeDB) {
        this.volumeDB = volumeDB;
    }
}
