/*
 * Payload for "/system/zones" whose data holds a Zones object, parsed from the key that matches
 * the field name.
 */
package com.miretro.edgecontroller.smoip.model.response;

import com.miretro.edgecontroller.smoip.model.Zones;
import com.miretro.edgecontroller.smoip.model.base.SMoIPMessage;

public class SystemZonesResponse extends SMoIPMessage.Params
{
    private Zones data;

    public Zones getData() { return data; }

    public void setData(Zones data) { this.data = data; }
}
