/*
 * Params subclass that wraps a SystemInfoSpec read from the JSON "data" key, with a getter and a
 * setter for code that builds or inspects it.
 */
package com.miretro.edgecontroller.smoip.model.response;

import com.miretro.edgecontroller.smoip.model.SystemInfoSpec;
import com.miretro.edgecontroller.smoip.model.base.SMoIPMessage;
import com.google.gson.annotations.SerializedName;

public class SystemInfoSpecResponse extends SMoIPMessage.Params
{
    @SerializedName("data")
    private SystemInfoSpec data;

    public SystemInfoSpec getData() { return data; }

    public void setData(SystemInfoSpec data) { this.data = data; }
}
