/*
 * Payload for "/system/sources", where the JSON "data" object becomes SourceData, while the CAST
 * and USB_AUDIO subpaths get their own classes.
 */
package com.miretro.edgecontroller.smoip.model.response;

import com.miretro.edgecontroller.smoip.model.SourceData;
import com.miretro.edgecontroller.smoip.model.base.SMoIPMessage;
import com.google.gson.annotations.SerializedName;

public class SystemSourcesResponse extends SMoIPMessage.Params
{
    @SerializedName("data")
    private SourceData data;

    public SourceData getData() { return data; }

    public void setData(SourceData data) { this.data = data; }
}
