/*
 * Zone params of /stream/radio, plus an airable radio id that stays null when unset.
 */
package com.miretro.edgecontroller.smoip.model.request;

/**
 * Params of /stream/radio.
 */
public class StreamRadioRequest extends ZoneRequest {
    private Long airableRadioId;

    public Long getAirableRadioId() { return airableRadioId; }

    public void setAirableRadioId(Long airableRadioId) { this.airableRadioId = airableRadioId; }
}
