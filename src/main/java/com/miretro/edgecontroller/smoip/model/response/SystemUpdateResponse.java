/*
 * Payload for "/system/update" that maps the JSON "data" object to SystemUpdate; it is chosen only
 * when the message result is 200, and otherwise an Error payload takes its place.
 */
package com.miretro.edgecontroller.smoip.model.response;

import com.miretro.edgecontroller.smoip.model.SystemUpdate;
import com.miretro.edgecontroller.smoip.model.base.SMoIPMessage;
import com.google.gson.annotations.SerializedName;

public class SystemUpdateResponse extends SMoIPMessage.Params
{
    @SerializedName("data")
    private SystemUpdate data;

    public SystemUpdate getData() { return data; }

    public void setData(SystemUpdate data) { this.data = data; }
}
