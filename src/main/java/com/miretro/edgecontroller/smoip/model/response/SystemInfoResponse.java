/*
 * Payload for "/system/info" that binds the JSON "data" object to an Info instance, reachable
 * through getData and setData.
 */
package com.miretro.edgecontroller.smoip.model.response;

import com.miretro.edgecontroller.smoip.model.Info;
import com.miretro.edgecontroller.smoip.model.base.SMoIPMessage;
import com.google.gson.annotations.SerializedName;

public class SystemInfoResponse extends SMoIPMessage.Params
{
    @SerializedName("data")
    private Info data;

    public Info getData() { return data; }

    public void setData(Info data) { this.data = data; }
}
