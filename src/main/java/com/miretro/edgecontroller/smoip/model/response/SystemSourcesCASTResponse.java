/*
 * Payload for "/system/sources/CAST", a path the deserializer matches case-sensitively, holding a
 * CAST object in data.
 */
package com.miretro.edgecontroller.smoip.model.response;

import com.miretro.edgecontroller.smoip.model.CAST;
import com.miretro.edgecontroller.smoip.model.base.SMoIPMessage;

public class SystemSourcesCASTResponse extends SMoIPMessage.Params
{
    private CAST data;

    public CAST getData() { return data; }

    public void setData(CAST data) { this.data = data; }
}
