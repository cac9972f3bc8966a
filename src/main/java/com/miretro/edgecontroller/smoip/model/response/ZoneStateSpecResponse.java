package com.miretro.edgecontroller.smoip.model.response;

import com.google.gson.annotations.SerializedName;
import com.miretro.edgecontroller.smoip.model.ZoneStateSpec;
import com.miretro.edgecontroller.smoip.model.base.SMoIPMessage;

/**
 * Params body for /zone/state/spec, holding a ZoneStateSpec under the JSON key data.
 */
public class ZoneStateSpecResponse extends SMoIPMessage.Params {
    @SerializedName("data")
    private ZoneStateSpec data;

    public ZoneStateSpec getData() { return data; }

    public void setData(ZoneStateSpec data) { this.data = data; }
}
