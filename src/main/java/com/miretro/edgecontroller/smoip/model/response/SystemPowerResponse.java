/*
 * Payload for "/system/power" that binds the JSON "data" object to a SystemPower instance, while
 * the power spec path uses a separate class.
 */
package com.miretro.edgecontroller.smoip.model.response;

import com.miretro.edgecontroller.smoip.model.SystemPower;
import com.miretro.edgecontroller.smoip.model.base.SMoIPMessage;
import com.google.gson.annotations.SerializedName;

public class SystemPowerResponse extends SMoIPMessage.Params
{
    @SerializedName("data")
    private SystemPower data;

    public SystemPower getData() { return data; }

    public void setData(SystemPower data) { this.data = data; }
}
