package com.miretro.edgecontroller.smoip.model.response;

import com.google.gson.annotations.SerializedName;
import com.miretro.edgecontroller.smoip.model.ZonePlayState;
import com.miretro.edgecontroller.smoip.model.base.SMoIPMessage;

/**
 * Params body for /zone/play_state, holding a ZonePlayState under the JSON key data.
 */
public class ZonePlayStateResponse extends SMoIPMessage.Params {
    @SerializedName("data")
    private ZonePlayState data;

    public ZonePlayState getData() { return data; }

    public void setData(ZonePlayState data) { this.data = data; }
}
