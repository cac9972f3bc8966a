package com.miretro.edgecontroller.smoip.model.response;

import com.google.gson.annotations.SerializedName;
import com.miretro.edgecontroller.smoip.model.ZoneState;
import com.miretro.edgecontroller.smoip.model.base.SMoIPMessage;

/**
 * Params body for /zone/state, holding a ZoneState under the JSON key data.
 */
public class ZoneStateResponse extends SMoIPMessage.Params {
    @SerializedName("data")
    private ZoneState data;

    public ZoneState getData() { return data; }

    public void setData(ZoneState data) { this.data = data; }
}
