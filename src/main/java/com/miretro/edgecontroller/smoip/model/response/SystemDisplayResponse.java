/*
 * Payload for "/system/display" whose data has a getter but no setter, so it is filled by
 * deserializing the JSON "data" key.
 */
package com.miretro.edgecontroller.smoip.model.response;

import com.miretro.edgecontroller.smoip.model.SystemDisplay;
import com.miretro.edgecontroller.smoip.model.base.SMoIPMessage;
import com.google.gson.annotations.SerializedName;

public class SystemDisplayResponse extends SMoIPMessage.Params
{
    @SerializedName("data")
    private SystemDisplay data;

    public SystemDisplay getData() { return data; }
}
