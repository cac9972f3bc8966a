/*
 * Adds a volume limit percent to the zone and update fields inherited from UpdatableZoneRequest.
 */
package com.miretro.edgecontroller.smoip.model.request;

/**
 * Params of /zone/audio.
 */
public class ZoneAudioRequest extends UpdatableZoneRequest {
    private Integer volumeLimitPercent;

    public Integer getVolumeLimitPercent() { return volumeLimitPercent; }

    public void setVolumeLimitPercent(Integer volumeLimitPercent) { this.volumeLimitPercent = volumeLimitPercent; }
}
