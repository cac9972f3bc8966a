package com.miretro.edgecontroller.smoip.model.response;

import com.google.gson.annotations.SerializedName;
import com.miretro.edgecontroller.smoip.model.ZoneAudioProperties;
import com.miretro.edgecontroller.smoip.model.base.SMoIPMessage;

/**
 * Params body for /zone/audio, holding a ZoneAudioProperties under the JSON key data.
 */
public class ZoneAudioPropertiesResponse extends SMoIPMessage.Params {
    @SerializedName("data")
    private ZoneAudioProperties data;

    public ZoneAudioProperties getData() { return data; }

    public void setData(ZoneAudioProperties data) { this.data = data; }
}
