/*
 * Holds the zone-state parameters: pre-amp mode, a match value, a relative and an absolute volume
 * percentage, the source and mute. Through UpdatableZoneRequest it also carries the zone and the
 * update field, and every field stays null until set.
 */
package com.miretro.edgecontroller.smoip.model.request;

import com.google.gson.annotations.SerializedName;

/**
 * Params of /zone/state.
 */
public class ZoneStateRequest extends UpdatableZoneRequest {
    /**
     * Gson uses the JSON key pre_amp_mode here, so the name preampMode never reaches the wire.
     */
    @SerializedName("pre_amp_mode")
    private Boolean preampMode;
    private String match;
    /**
     * volumePercentChange and volumePercent are independent fields, and the class does not stop
     * both being set on one request.
     */
    private Integer volumePercentChange;
    private Integer volumePercent;
    private String source;
    private Boolean mute;

    public Boolean getPreampMode() { return preampMode; }

    public void setPreampMode(Boolean preampMode) { this.preampMode = preampMode; }

    public String getMatch() { return match; }

    public void setMatch(String match) { this.match = match; }

    public Integer getVolumePercentChange() { return volumePercentChange; }

    public void setVolumePercentChange(Integer volumePercentChange) { this.volumePercentChange = volumePercentChange; }

    public Integer getVolumePercent() { return volumePercent; }

    public void setVolumePercent(Integer volumePercent) { this.volumePercent = volumePercent; }

    public String getSource() { return source; }

    public void setSource(String source) { this.source = source; }

    public Boolean getMute() { return mute; }

    public void setMute(Boolean mute) { this.mute = mute; }
}
