package com.miretro.edgecontroller.smoip.model.response;

import com.google.gson.annotations.SerializedName;
import com.miretro.edgecontroller.smoip.model.ZoneAudioPropertiesSpec;
import com.miretro.edgecontroller.smoip.model.base.SMoIPMessage;

/**
 * Params body for /zone/audio/spec, holding a ZoneAudioPropertiesSpec under the JSON key data.
 */
public class ZoneAudioPropertiesSpecResponse extends SMoIPMessage.Params {
    @SerializedName("data")
    private ZoneAudioPropertiesSpec data;

    public ZoneAudioPropertiesSpec getData() { return data; }

    public void setData(ZoneAudioPropertiesSpec data) { this.data = data; }
}
