package com.miretro.edgecontroller.smoip.model.response;

import com.google.gson.annotations.SerializedName;
import com.miretro.edgecontroller.smoip.model.Position;
import com.miretro.edgecontroller.smoip.model.base.SMoIPMessage;

/**
 * Params body for /zone/play_state/position, holding a Position under the JSON key data.
 */
public class ZonePlayStatePositionResponse extends SMoIPMessage.Params {
    @SerializedName("data")
    private Position data;

    public Position getData() { return data; }

    public void setData(Position data) { this.data = data; }
}
