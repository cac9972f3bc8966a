/*
 * Holds play-control parameters for a zone: a queue index and id, track skips, repeat skips, a
 * skip interval, a position, shuffle and repeat modes, and an action. It extends ZoneRequest, not
 * UpdatableZoneRequest, so it carries the zone but no update field. All fields are boxed and stay
 * null until set. The class checks no values or combinations itself, so whatever mix a caller sets
 * is passed on as it is.
 */
package com.miretro.edgecontroller.smoip.model.request;

/**
 * Params of /zone/play_control.
 */
public class ZonePlayControlRequest extends ZoneRequest {
    /**
     * queueIndex and queueId are separate fields and nothing here ties one to the other, so a
     * caller may set either, both or neither.
     */
    private Integer queueIndex;
    private Integer queueId;
    private Integer skipTrack;
    private Integer skipRepeat;
    private Integer skipInterval;
    private Integer position;
    private String modeShuffle;
    private String modeRepeat;
    private String action;

    public Integer getQueueIndex() { return queueIndex; }

    public void setQueueIndex(Integer queueIndex) { this.queueIndex = queueIndex; }

    public Integer getQueueId() { return queueId; }

    public void setQueueId(Integer queueId) { this.queueId = queueId; }

    public Integer getSkipTrack() { return skipTrack; }

    public void setSkipTrack(Integer skipTrack) { this.skipTrack = skipTrack; }

    public Integer getSkipRepeat() { return skipRepeat; }

    public void setSkipRepeat(Integer skipRepeat) { this.skipRepeat = skipRepeat; }

    public Integer getSkipInterval() { return skipInterval; }

    public void setSkipInterval(Integer skipInterval) { this.skipInterval = skipInterval; }

    public Integer getPosition() { return position; }

    public void setPosition(Integer position) { this.position = position; }

    public String getModeShuffle() { return modeShuffle; }

    public void setModeShuffle(String modeShuffle) { this.modeShuffle = modeShuffle; }

    public String getModeRepeat() { return modeRepeat; }

    public void setModeRepeat(String modeRepeat) { this.modeRepeat = modeRepeat; }

    public String getAction() { return action; }

    public void setAction(String action) { this.action = action; }
}
