package com.miretro.edgecontroller.smoip.model.response;

import com.google.gson.annotations.SerializedName;
import com.miretro.edgecontroller.smoip.model.ZonePlayControlSpec;
import com.miretro.edgecontroller.smoip.model.base.SMoIPMessage;

/**
 * Params body for /zone/play_control/spec, holding a ZonePlayControlSpec under the JSON key data.
 */
public class ZonePlayControlSpecResponse extends SMoIPMessage.Params {
    @SerializedName("data")
    private ZonePlayControlSpec data;

    public ZonePlayControlSpec getData() { return data; }

    public void setData(ZonePlayControlSpec data) { this.data = data; }
}
