package com.miretro.edgecontroller.smoip.model.response;

import com.google.gson.annotations.SerializedName;
import com.miretro.edgecontroller.smoip.model.Services;
import com.miretro.edgecontroller.smoip.model.base.SMoIPMessage;

/**
 * Params body for /system/services, holding a Services under the JSON key data.
 */
public class SystemServicesResponse extends SMoIPMessage.Params {
    @SerializedName("data")
    private Services data;

    public Services getData() { return data; }

    public void setData(Services data) { this.data = data; }
}
